// Out of the build. CameraX internals that CameraXActivity had inlined (the use-case builders, the
// preview's surface hook-up and CameraX's process-wide initialisation, as CameraX 1.0 wrote them).
// CameraXActivity now reaches the same through CameraX's public API (ProcessCameraProvider,
// Preview, ImageCapture, androidx.camera.video); the lines stand here unchanged.
import permissions.PermissionRequester;
import surface.SurfaceRequestTask;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Rational;
import android.util.Size;
import androidx.camera.camera2.Camera2Config$DefaultProvider;
import app.concurrent.CommonUtils;
import app.concurrent.DirectExecutor;
import app.concurrent.MainThreadExecutor;
import app.widget.ProviderMapper;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;
import adapters.TrailAdapterListener;
import camerax.BoundCamera;
import camerax.Camera;
import camerax.CameraRuntime;
import camerax.CaptureRunnable;
import camerax.FileMediaSource;
import camerax.InitResolver;
import camerax.LensSelector;
import camerax.PreviewSurfaceProvider;
import camerax.PreviewSurfaceRequest;
import camerax.PreviewUseCase;
import camerax.RuntimeConfig;
import camerax.ShutdownResolver;
import camerax.UseCaseBuilder;
import camerax.VideoCaptureUseCase;
import camerax.config.CaptureConfig;
import camerax.config.ConfigKey;
import camerax.config.ImageInputConfig;
import camerax.config.ImageOutputConfig;
import camerax.config.LensFilter;
import camerax.config.MutableOptions;
import camerax.config.OptionsBundle;
import camerax.config.PreviewConfig;
import camerax.config.VideoConfig;
import camerax.io.IoConfig;
import app.exif.JsonUtils;
import compat.ContextHelper;
import data.RecordDao;
import futures.FutureChains;
import futures.LocationBinder;
import guards.Checks;
import guards.FutureAdapter;
import logging.LogHelper;
import pending.PendingResult;

/**
 * startCamera and bindCamera run in that order. startCamera makes sure a process-wide
 * CameraRuntime exists and chains cameraProvider off its future. The listener it registers later
 * calls bindCamera, which builds the preview, capture and video use cases and binds them with the
 * lens selector.
 */
class CameraXActivityInlined {
    /**
     * Builds the use cases in a fixed order: preview, then capture, then video. Each one is
     * checked for a conflicting aspect ratio and resolution before it is stored on its field.
     * Binding comes last, because it needs all three.
     */
    void bindCamera() {
        UseCaseBuilder previewBuilder = new UseCaseBuilder(2);
        ConfigKey previewAspectKey = ImageOutputConfig.TARGET_ASPECT_RATIO;
        OptionsBundle previewOptions = previewBuilder.options;
        // Declared here but only assigned in the video section, where it holds the video target
        // resolution during the conflict check.
        Object videoResolution = null;
        Object previewAspect = null;
        // An IllegalArgumentException from retrieve is treated as an unset key (null). Target
        // aspect ratio and target resolution are mutually exclusive; the same check repeats for
        // capture and video.
        try {
            previewAspect = previewOptions.retrieve(previewAspectKey);
        } catch (IllegalArgumentException ignored) {}
        if (previewAspect != null) {
            ConfigKey resolutionKey = ImageOutputConfig.TARGET_RESOLUTION;
            Object previewResolution = null;
            try {
                previewResolution = previewOptions.retrieve(resolutionKey);
            } catch (IllegalArgumentException ignored) {}
            if (previewResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        // This method inserts nothing into previewBuilder before building, so the preview config
        // carries only what UseCaseBuilder(2) itself puts in its options.
        PreviewUseCase newPreview = new PreviewUseCase(new PreviewConfig(OptionsBundle.from(previewOptions)));
        // The executor saved here is reused when the surface provider is attached below.
        MainThreadExecutor surfaceExecutor = newPreview.surfaceExecutor = PreviewUseCase.DEFAULT_SURFACE_EXECUTOR;
        // The attach step below hands a surface request to the provider only when this flag is
        // true.
        newPreview.pendingSurfaceRequest = false;
        // Kept on the field because the attach step and the final binding call both read
        // this.preview.
        this.preview = newPreview;

        // 按前/后摄像头选择镜头
        LinkedHashSet filters = new LinkedHashSet<>();
        // useFrontCamera true maps to lens facing 0, false to 1. It becomes the selector's only
        // filter.
        int lensFacing = !useFrontCamera ? 1 : 0;
        LensFilter lensFilter = new LensFilter();
        lensFilter.lensFacing = lensFacing;
        filters.add(lensFilter);
        LensSelector selector = new LensSelector();
        selector.filters = filters;
        // cameraSelector is read again at binding time, so the lens choice must be set before that
        // call.
        cameraSelector = selector;

        // 把预览画面接到 PreviewView 上
        PreviewUseCase activePreview = this.preview;
        PreviewSurfaceProvider surfaceProvider = previewView.getSurfaceProvider();
        JsonUtils.checkMainThread();
        // A null provider detaches the preview (state 2). Otherwise the state is 1. A surface
        // request that arrived earlier is handed to the provider on surfaceExecutor and the
        // pending flag is cleared. If instead a resolution is already attached, the pipeline is
        // rebuilt and reset.
        if (surfaceProvider == null) {
            activePreview.surfaceProvider = null;
            activePreview.state = 2;
            activePreview.notifyState();
        } else {
            activePreview.surfaceProvider = surfaceProvider;
            activePreview.surfaceExecutor = surfaceExecutor;
            activePreview.state = 1;
            activePreview.notifyState();
            if (activePreview.pendingSurfaceRequest) {
                PreviewSurfaceRequest request = activePreview.surfaceRequest;
                PreviewSurfaceProvider provider = activePreview.surfaceProvider;
                // Both the provider and the request must be non-null. Otherwise no task is queued
                // and the pending flag stays true for a later attach.
                if (provider != null && request != null) {
                    // The task is queued on surfaceExecutor. The transformation info is sent and
                    // the flag cleared on this thread straight after, without waiting for the
                    // task.
                    activePreview.surfaceExecutor.execute(new SurfaceRequestTask(provider, 22, request));
                    activePreview.sendTransformationInfo();
                    activePreview.pendingSurfaceRequest = false;
                }
            } else if (activePreview.attachedResolution != null) {
                // Rebuilds the session config from the camera id, the current config and the
                // attached resolution, then signals a reset so the new config replaces the old
                // one.
                activePreview.sessionConfig = activePreview.createPipeline(activePreview.getCameraId(),
                        (PreviewConfig) activePreview.currentConfig, activePreview.attachedResolution).build();
                activePreview.notifyReset();
            }
        }

        // 2. 配置拍照 (ImageCapture)
        UseCaseBuilder captureBuilder = new UseCaseBuilder(1);
        ConfigKey captureRotationKey = ImageOutputConfig.TARGET_ROTATION;
        Integer captureRotation = rotation;
        MutableOptions captureOptions = captureBuilder.options;
        captureOptions.insert(captureRotationKey, captureRotation);
        ConfigKey captureAspectKey = ImageOutputConfig.TARGET_ASPECT_RATIO;
        Object captureAspect = null;
        try {
            captureAspect = captureOptions.retrieve(captureAspectKey);
        } catch (IllegalArgumentException ignored) {}
        if (captureAspect != null) {
            ConfigKey resolutionKey = ImageOutputConfig.TARGET_RESOLUTION;
            Object captureResolution = null;
            try {
                captureResolution = captureOptions.retrieve(resolutionKey);
            } catch (IllegalArgumentException ignored) {}
            if (captureResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        // An explicit buffer format becomes the input format and is rejected if a capture
        // processor is set. Otherwise the input format depends only on whether a processor is
        // present.
        ConfigKey bufferFormatKey = CaptureConfig.BUFFER_FORMAT;
        Object bufferFormatValue = null;
        try {
            bufferFormatValue = captureOptions.retrieve(bufferFormatKey);
        } catch (IllegalArgumentException ignored) {}
        // A stored buffer format must be an Integer, or this cast throws.
        Integer bufferFormat = (Integer) bufferFormatValue;
        if (bufferFormat != null) {
            ConfigKey processorKey = CaptureConfig.CAPTURE_PROCESSOR;
            Object processor = null;
            try {
                processor = captureOptions.retrieve(processorKey);
            } catch (IllegalArgumentException ignored) {}
            // Buffer format and capture processor exclude each other: with both set, this check
            // rejects the config before any input format is written.
            Checks.checkArgument("Cannot set buffer format with CaptureProcessor defined.", processor == null);
            captureOptions.insert(ImageInputConfig.INPUT_FORMAT, bufferFormat);
        } else {
            ConfigKey processorKey = CaptureConfig.CAPTURE_PROCESSOR;
            Object processor = null;
            try {
                processor = captureOptions.retrieve(processorKey);
            } catch (IllegalArgumentException ignored) {}
            if (processor != null) {
                captureOptions.insert(ImageInputConfig.INPUT_FORMAT, 35);
            } else {
                captureOptions.insert(ImageInputConfig.INPUT_FORMAT, 256);
            }
        }
        // The use case is created before the remaining checks. If one of them throws, imageCapture
        // is never assigned and keeps its previous value.
        Camera capture = new Camera(new CaptureConfig(OptionsBundle.from(captureOptions)));
        ConfigKey resolutionKey = ImageOutputConfig.TARGET_RESOLUTION;
        Object resolutionValue = null;
        try {
            resolutionValue = captureOptions.retrieve(resolutionKey);
        } catch (IllegalArgumentException ignored) {}
        // The crop ratio comes from the target resolution, e.g. 1920x1080 gives 1920/1080.
        Size size = (Size) resolutionValue;
        if (size != null) {
            capture.cropAspectRatio = new Rational(size.getWidth(), size.getHeight());
        }
        ConfigKey maxImagesKey = CaptureConfig.MAX_IMAGES;
        // Defaults to 2 outstanding images when unset. Any value below 1 is rejected.
        Object maxImages = 2;
        try {
            maxImages = captureOptions.retrieve(maxImagesKey);
        } catch (IllegalArgumentException ignored) {}
        Checks.checkArgument("Maximum outstanding image count must be at least 1", ((Integer) maxImages).intValue() >= 1);
        ConfigKey ioExecutorKey = IoConfig.IO_EXECUTOR;
        // Defaults to the shared IO executor when none is configured.
        Object ioExecutor = CommonUtils.getIoExecutor();
        try {
            ioExecutor = captureOptions.retrieve(ioExecutorKey);
        } catch (IllegalArgumentException ignored) {}
        // The IO executor default applies only when retrieve throws for a missing key. A null
        // value stored under the key is returned as is and fails this check.
        Checks.checkNotNull("The IO executor can't be null", (Executor) ioExecutor);
        ConfigKey flashModeKey = CaptureConfig.FLASH_MODE;
        // Flash mode is validated only when the key is present, and only 0, 1 or 2 pass.
        if (captureOptions.entries.containsKey(flashModeKey)) {
            // No try is needed here, because containsKey has just confirmed the key. For example,
            // a stored flash mode of 3 throws with "...set: 3".
            int intValue = (Integer) captureOptions.retrieve(flashModeKey);
            if (intValue != 0 && intValue != 1 && intValue != 2) {
                throw new IllegalArgumentException("The flash mode is not allowed to set: " + intValue);
            }
        }
        // Reached only after every capture check has passed.
        imageCapture = capture;

        // 3. 配置视频录制 (VideoCapture)
        UseCaseBuilder videoBuilder = new UseCaseBuilder(3);
        ConfigKey videoRotationKey = ImageOutputConfig.TARGET_ROTATION;
        Integer videoRotation = rotation;
        MutableOptions videoOptions = videoBuilder.options;
        videoOptions.insert(videoRotationKey, videoRotation);
        // 25 frames per second. The bit rate 3145728 is 3 × 1024 × 1024.
        videoOptions.insert(VideoConfig.VIDEO_FRAME_RATE, 25);
        videoOptions.insert(VideoConfig.BIT_RATE, 3145728);
        ConfigKey videoAspectKey = ImageOutputConfig.TARGET_ASPECT_RATIO;
        Object videoAspect = null;
        try {
            videoAspect = videoOptions.retrieve(videoAspectKey);
        } catch (IllegalArgumentException ignored) {}
        if (videoAspect != null) {
            ConfigKey videoResolutionKey = ImageOutputConfig.TARGET_RESOLUTION;
            try {
                // Writes the method-level videoResolution declared at the top, not a new local.
                videoResolution = videoOptions.retrieve(videoResolutionKey);
            } catch (IllegalArgumentException ignored) {}
            if (videoResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        // videoCapture is assigned only if the conflict check above did not throw.
        videoCapture = new VideoCaptureUseCase(new VideoConfig(OptionsBundle.from(videoOptions)));

        // 4. 绑定到生命周期
        cameraProvider.b();
        // All three use cases must already be built, since this call receives imageCapture,
        // videoCapture and this.preview together with cameraSelector. The returned BoundCamera is
        // stored in camera.
        BoundCamera boundCamera = camera = cameraProvider.a(this, cameraSelector, imageCapture, videoCapture, this.preview);
        new RecordDao(boundCamera, previewView);
    }

    /**
     * Gets the process-wide CameraRuntime future, creating or re-creating the runtime under
     * CameraRuntime.lock when needed. It then derives cameraProvider from that future and
     * schedules binding for when it completes.
     */
    void startCamera() {
        androidx.camera.lifecycle.c lifecycleProvider = androidx.camera.lifecycle.c.c;
        PendingResult instanceFuture;
        // Holding the lock makes the check-then-create steps on the shared static fields
        // (configProvider, instance, initFuture, shutdownFuture) happen as one unit across
        // threads.
        synchronized (CameraRuntime.lock) {
            // Read once on entry. The one-time configuration below runs only if no provider had
            // been set when the lock was taken.
            boolean configured = CameraRuntime.configProvider != null;
            instanceFuture = CameraRuntime.getInstanceFuture();
            // A completed future cannot block, so get() only surfaces a stored failure. On failure
            // the old instance is cleared and shut down asynchronously, and a fresh initialization
            // follows.
            if (instanceFuture.isDone()) {
                try {
                    instanceFuture.get();
                } catch (InterruptedException e) {
                    throw new RuntimeException("Unexpected thread interrupt. Should not be possible since future is already complete.",
                            e);
                } catch (ExecutionException e) {
                    // 初始化失败：关闭旧实例后重新初始化
                    CameraRuntime failedRuntime = CameraRuntime.instance;
                    // instance is cleared before the shutdown future is created, so the "already
                    // initialized" check further down lets a new runtime be built.
                    if (failedRuntime != null) {
                        CameraRuntime.instance = null;
                        CameraRuntime.shutdownFuture = FutureAdapter.getFuture(new ShutdownResolver(failedRuntime, 1));
                    }
                    // A null future sends control into the initialization block below. A future
                    // that completed without error is reused unchanged.
                    instanceFuture = null;
                }
            }
            if (instanceFuture == null) {
                // Configuration happens once per process. The provider class name is read from a
                // string resource and instantiated through its no-arg constructor. Any lookup or
                // reflection failure is logged and ends in IllegalStateException.
                if (!configured) {
                    // Walks the ContextWrapper chain from the application context and stops at the
                    // first Application it finds.
                    for (Context applicationContext = getApplicationContext(); applicationContext instanceof ContextWrapper; applicationContext = ((ContextWrapper) applicationContext)
                            .getBaseContext()) {
                        if (applicationContext instanceof Application) {
                            Application application = (Application) applicationContext;
                            break;
                        }
                    }
                    // 通过资源中声明的类名反射创建默认配置提供者
                    Camera2Config$DefaultProvider provider;
                    lookup: {
                        Exception failure;
                        try {
                            // The resource string must name a Camera2Config$DefaultProvider with
                            // an accessible no-arg constructor. A class of another type throws
                            // ClassCastException, which none of the catches below handle.
                            provider = (Camera2Config$DefaultProvider) Class.forName(getApplicationContext()
                                    .getResources().getString(2131886107)).getDeclaredConstructor(null)
                                    .newInstance(null);
                            // Leaving the labelled block here skips the warning and the null
                            // assignment, so provider keeps the new instance.
                            break lookup;
                        } catch (Resources.NotFoundException e) {
                            failure = e;
                        } catch (ClassNotFoundException e) {
                            failure = e;
                        } catch (InstantiationException e) {
                            failure = e;
                        } catch (InvocationTargetException e) {
                            failure = e;
                        } catch (NoSuchMethodException e) {
                            failure = e;
                        } catch (IllegalAccessException e) {
                            failure = e;
                        } catch (NullPointerException e) {
                            failure = e;
                        }
                        LogHelper.warn("CameraX", "Failed to retrieve default CameraXConfig.Provider from resources", failure);
                        provider = null;
                    }
                    if (provider == null) {
                        throw new IllegalStateException("CameraX is not configured properly. The most likely cause is you did not include a default implementation in your build such as 'camera-camera2'.");
                    }
                    // configProvider must still be null at this point; a second configuration
                    // attempt ends in IllegalStateException.
                    Checks.checkState("CameraX has already been configured. To use a different configuration, shutdown() must be called.",
                            CameraRuntime.configProvider == null);
                    CameraRuntime.configProvider = provider;
                    // A minimum log level from the config, when present, is applied to LogHelper.
                    Integer logLevel = (Integer) provider.getCameraXConfig().retrieveOption(RuntimeConfig.MIN_LOG_LEVEL, null);
                    if (logLevel != null) {
                        LogHelper.minLogLevel = logLevel;
                    }
                }
                // There must be no live instance here; a failed one was cleared above.
                Checks.checkState("CameraX already initialized.", CameraRuntime.instance == null);
                // The config always comes from configProvider. When only a failed runtime is being
                // re-created, the provider set by an earlier call is reused.
                CameraRuntime runtime = CameraRuntime.instance = new CameraRuntime(CameraRuntime.configProvider.getCameraXConfig());
                // instanceFuture is read again only after initFuture is assigned, so the chain
                // below is built on the new initialization.
                CameraRuntime.initFuture = FutureAdapter.getFuture(new InitResolver(runtime, this, 0));
                instanceFuture = CameraRuntime.getInstanceFuture();
            }
        }
        // The transform runs on the direct executor. cameraProvider is assigned before the
        // completion listener is added, and the listener runs CameraBindTask on the main executor.
        ProviderMapper mapper = new ProviderMapper(1);
        // If cameraProvider completes with a failure, CameraBindTask's get() throws
        // ExecutionException, which it logs and reports by toast.
        DirectExecutor directExecutor = CommonUtils.getDirectExecutor();
        (cameraProvider = FutureChains.transform(instanceFuture, new TrailAdapterListener(12, mapper), directExecutor))
                .addListener(new CameraBindTask(13, this), ContextHelper.getMainExecutor(this));
    }
}
