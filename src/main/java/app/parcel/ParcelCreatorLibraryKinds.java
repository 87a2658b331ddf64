// Kinds of ParcelCreator that copy library creators (Google Fit SafeParcelable types, MapLibre's map
// options, RecyclerView layout managers' saved states) and that no app code creates, moved here unchanged
// from app/parcel/ParcelCreator.java. Not part of the build (excluded in the pom).
package app.parcel.librarykinds;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.MapValue;
import java.util.ArrayList;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.maps.t;
import app.parcel2.StringListResult;
import app.recycler.ParcelArrayData;
import app.recycler.ParcelInts;
import app.recycler.ParcelableItem;
import registration.RegistrationRequestParcel;
import util.GeoUtils;

/**
 * Builds objects from a Parcel and allocates arrays of them, with kind choosing the type in both
 * methods: 0 SessionData, 1 TextInfo, 2 MapValue, 3 RegistrationRequestParcel, 4 t, 5
 * StringListResult, 6 ParcelInts, and any other value ParcelArrayData. The two switches must stay
 * aligned, or newArray would hand back arrays that cannot hold what createFromParcel returns.
 */
final class ParcelCreator implements Parcelable.Creator {
    /**
     * Fixed for each creator instance. A value outside 0 to 6 falls to the default branch of both
     * switches instead of failing.
     */
    public final int kind;

    /**
     * Returns the built object as Object; callers cast it to the type for their kind.
     */
    public final Object createFromParcel(Parcel parcel) {
        // Cases 0, 1, 2, 3 and 5 read a field-tagged layout. The header call returns the end
        // position, and the char cast keeps each field header's low 16 bits as its id. Unknown ids
        // are skipped, so fields may arrive in any order or be absent and keep the defaults set
        // above.
        switch (this.kind) {
            case 0:
                int sessionEnd = GeoUtils.validateHeader(parcel);
                DataType dataType = null;
                StatusInfo statusInfo = null;
                TextInfo textInfo = null;
                String sessionText = null;
                int sessionNumber = 0;
                // Each pass reads one header and must advance past that whole field, or the loop
                // would never reach sessionEnd.
                while (parcel.dataPosition() < sessionEnd) {
                    int sessionHeader = parcel.readInt();
                    switch ((char) sessionHeader) {
                        case 1:
                            // Nested values are rebuilt through the CREATOR passed in, so their
                            // inner layout belongs to that type, not to this reader.
                            dataType = (DataType) GeoUtils.readParcelable(parcel, sessionHeader, DataType.CREATOR);
                            break;
                        case 2:
                        default:
                            // Id 2 carries nothing this reader uses and is skipped like any
                            // unknown id.
                            GeoUtils.skipField(parcel, sessionHeader);
                            break;
                        case 3:
                            sessionNumber = GeoUtils.readInt(parcel, sessionHeader);
                            break;
                        case 4:
                            textInfo = (TextInfo) GeoUtils.readParcelable(parcel, sessionHeader, TextInfo.CREATOR);
                            break;
                        case 5:
                            statusInfo = (StatusInfo) GeoUtils.readParcelable(parcel, sessionHeader, StatusInfo.CREATOR);
                            break;
                        case 6:
                            sessionText = GeoUtils.readString(parcel, sessionHeader);
                            break;
                    }
                }
                // Fails if the reads did not stop exactly at the end position, so an overrun field
                // is caught here rather than corrupting what follows.
                GeoUtils.ensureAtEnd(parcel, sessionEnd);
                // The constructor's argument order (type, number, text info, status info, text)
                // differs from the field ids 1, 3, 4, 5, 6, so adding a field needs care in both
                // places.
                return new SessionData(dataType, sessionNumber, textInfo, statusInfo, sessionText);
            case 1:
                int textEnd = GeoUtils.validateHeader(parcel);
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                int firstNumber = 0;
                int secondNumber = 0;
                // Same tagged loop as case 0: absent ids leave null strings and zero numbers.
                while (parcel.dataPosition() < textEnd) {
                    int textHeader = parcel.readInt();
                    switch ((char) textHeader) {
                        case 1:
                            firstText = GeoUtils.readString(parcel, textHeader);
                            break;
                        case 2:
                            secondText = GeoUtils.readString(parcel, textHeader);
                            break;
                        case 3:
                        default:
                            // Id 3 is skipped like an unknown id.
                            GeoUtils.skipField(parcel, textHeader);
                            break;
                        case 4:
                            thirdText = GeoUtils.readString(parcel, textHeader);
                            break;
                        case 5:
                            firstNumber = GeoUtils.readInt(parcel, textHeader);
                            break;
                        case 6:
                            secondNumber = GeoUtils.readInt(parcel, textHeader);
                            break;
                    }
                }
                GeoUtils.ensureAtEnd(parcel, textEnd);
                // The arguments follow the ids in order: 1, 2 and 4 as the three strings, then 5
                // and 6 as the numbers.
                return new TextInfo(firstText, secondText, thirdText, firstNumber, secondNumber);
            case 2:
                int mapEnd = GeoUtils.validateHeader(parcel);
                float value = 0.0f;
                int format = 0;
                // Example: a parcel holding only id 1 comes back with that format and a value of
                // 0.0f.
                while (parcel.dataPosition() < mapEnd) {
                    int mapHeader = parcel.readInt();
                    char mapFieldId = (char) mapHeader;
                    // The if chain handles id 1 first and skips anything other than 2, which
                    // leaves id 2 for the float.
                    if (mapFieldId == 1) {
                        format = GeoUtils.readInt(parcel, mapHeader);
                    } else if (mapFieldId != 2) {
                        GeoUtils.skipField(parcel, mapHeader);
                    } else {
                        // The float field must be exactly 4 bytes long before the raw readFloat,
                        // or the position would drift.
                        GeoUtils.checkSize(parcel, mapHeader, 4);
                        value = parcel.readFloat();
                    }
                }
                GeoUtils.ensureAtEnd(parcel, mapEnd);
                return new MapValue(format, value);
            case 3:
                int requestEnd = GeoUtils.validateHeader(parcel);
                IBinder binder = null;
                ListenerRequest listenerRequest = null;
                boolean flag = false;
                while (parcel.dataPosition() < requestEnd) {
                    // Id 1 maps to the nested request, id 2 to the flag and id 3 to the binder,
                    // and the constructor takes them in that same order.
                    int requestHeader = parcel.readInt();
                    char requestFieldId = (char) requestHeader;
                    if (requestFieldId != 1) {
                        if (requestFieldId != 2) {
                            if (requestFieldId != 3) {
                                GeoUtils.skipField(parcel, requestHeader);
                            } else {
                                binder = GeoUtils.readBinder(parcel, requestHeader);
                            }
                        } else {
                            // readBoolean is the tagged reader, unlike the raw byte reads of case
                            // 4.
                            flag = GeoUtils.readBoolean(parcel, requestHeader);
                        }
                    } else {
                        // The binder and flag may be absent, leaving null and false.
                        listenerRequest = (ListenerRequest) GeoUtils.readParcelable(parcel, requestHeader, ListenerRequest.CREATOR);
                    }
                }
                GeoUtils.ensureAtEnd(parcel, requestEnd);
                return new RegistrationRequestParcel(listenerRequest, flag, binder);
            case 4:
                // This case is positional, with no field headers. Every read must match the
                // writer's order and types exactly, since one added, removed or reordered read
                // shifts every later field.
                t options = new t();
                // Defaults set before the parcelled values are read
                options.w = true;
                options.x = true;
                options.y = 8388661;
                options.B = true;
                options.C = 8388691;
                options.E = -1;
                options.F = true;
                options.G = 8388691;
                options.I = 0.0;
                options.J = 25.5;
                options.K = 0.0;
                options.L = 60.0;
                options.M = true;
                options.N = true;
                options.O = true;
                options.P = true;
                options.Q = true;
                options.R = true;
                options.S = true;
                options.T = true;
                options.U = 4;
                options.V = false;
                options.W = true;
                options.e0 = true;
                // CameraPosition is resolved through its own class loader.
                options.u = (CameraPosition) parcel.readParcelable(CameraPosition.class.getClassLoader());
                // Booleans are stored as bytes, and any non-zero byte reads as true. Case 6
                // differs: it requires an int equal to 1.
                options.v = parcel.readByte() != 0;
                options.w = parcel.readByte() != 0;
                options.y = parcel.readInt();
                // createIntArray returns null when a negative length was written, so z, D and H
                // may be null.
                options.z = parcel.createIntArray();
                options.x = parcel.readByte() != 0;
                // When the bitmap is null, A is left unset.
                Bitmap bitmap = (Bitmap) parcel.readParcelable(t.class.getClassLoader());
                if (bitmap != null) {
                    // The drawable wraps the bitmap without a Resources argument.
                    options.A = new BitmapDrawable(bitmap);
                }
                options.B = parcel.readByte() != 0;
                options.C = parcel.readInt();
                options.D = parcel.createIntArray();
                options.F = parcel.readByte() != 0;
                options.G = parcel.readInt();
                options.H = parcel.createIntArray();
                // E is read after H, not beside its neighbours in the defaults block; the sequence
                // here is the wire order.
                options.E = parcel.readInt();
                options.I = parcel.readDouble();
                options.J = parcel.readDouble();
                options.K = parcel.readDouble();
                options.L = parcel.readDouble();
                options.M = parcel.readByte() != 0;
                options.N = parcel.readByte() != 0;
                options.O = parcel.readByte() != 0;
                options.P = parcel.readByte() != 0;
                options.Q = parcel.readByte() != 0;
                options.R = parcel.readByte() != 0;
                options.S = parcel.readByte() != 0;
                // Z, X and Y may come back null, just as the int arrays can.
                options.Z = parcel.readString();
                options.a0 = parcel.readByte() != 0;
                options.b0 = parcel.readByte() != 0;
                options.T = parcel.readByte() != 0;
                options.U = parcel.readInt();
                options.V = parcel.readByte() != 0;
                options.W = parcel.readByte() != 0;
                options.X = parcel.readString();
                options.Y = parcel.createStringArray();
                // d0 is a float read before the int c0; swapping these two reads would misread
                // both.
                options.d0 = parcel.readFloat();
                options.c0 = parcel.readInt();
                // e0 is the last read, so anything a writer appended after it is left unread by
                // this case.
                options.e0 = parcel.readByte() != 0;
                return options;
            case 5:
                // Id 1 is the string list and id 2 the text; both stay null when absent.
                int listEnd = GeoUtils.validateHeader(parcel);
                ArrayList<String> strings = null;
                String listText = null;
                while (parcel.dataPosition() < listEnd) {
                    int listHeader = parcel.readInt();
                    char listFieldId = (char) listHeader;
                    if (listFieldId != 1) {
                        if (listFieldId != 2) {
                            GeoUtils.skipField(parcel, listHeader);
                        } else {
                            listText = GeoUtils.readString(parcel, listHeader);
                        }
                    } else {
                        // A field of size 0 yields a null list, not an empty one.
                        int size = GeoUtils.readSize(parcel, listHeader);
                        int dataPosition = parcel.dataPosition();
                        // Example: a size of 0 leaves strings null, while a size of 40 reads the
                        // list and then jumps to dataPosition + 40.
                        if (size != 0) {
                            strings = parcel.createStringArrayList();
                            // Seeks to the start plus the declared size, so the next header is
                            // read from the right place whatever createStringArrayList consumed.
                            parcel.setDataPosition(dataPosition + size);
                        } else {
                            strings = null;
                        }
                    }
                }
                GeoUtils.ensureAtEnd(parcel, listEnd);
                return new StringListResult(strings, listText);
            case 6:
                // Positional like case 4. The flag is true only when the stored int is exactly 1,
                // so any other value reads as false.
                ParcelInts parcelInts = new ParcelInts();
                // Example: stored ints 7, 9 and 2 give firstInt 7, secondInt 9 and flag false.
                parcelInts.firstInt = parcel.readInt();
                parcelInts.secondInt = parcel.readInt();
                parcelInts.flag = parcel.readInt() == 1;
                return parcelInts;
            default:
                ParcelArrayData parcelArrayData = new ParcelArrayData();
                // Fixed order: two ints, a size and then its array, a second size and then its
                // array, three int flags, and finally a list.
                parcelArrayData.firstInt = parcel.readInt();
                parcelArrayData.secondInt = parcel.readInt();
                // A size of zero or less leaves the array null, while the raw size is still stored
                // as read.
                int firstSize = parcel.readInt();
                // Example: a stored size of -1 keeps -1 here and leaves firstArray null, with no
                // array data read.
                parcelArrayData.firstArraySize = firstSize;
                if (firstSize > 0) {
                    // Example: a size of 3 allocates int[3], and readIntArray then expects its own
                    // length prefix of 3.
                    int[] firstArray = new int[firstSize];
                    parcelArrayData.firstArray = firstArray;
                    // Parcel.readIntArray reads its own length prefix and throws if it differs
                    // from the array length. The writer must therefore store the size here and
                    // again with the array, and both must agree.
                    parcel.readIntArray(firstArray);
                }
                // The second array follows the same rule: it stays null when the size is zero or
                // less, and the lengths must match.
                int secondSize = parcel.readInt();
                parcelArrayData.secondArraySize = secondSize;
                if (secondSize > 0) {
                    int[] secondArray = new int[secondSize];
                    parcelArrayData.secondArray = secondArray;
                    parcel.readIntArray(secondArray);
                }
                // Each flag is true only for the int 1.
                parcelArrayData.firstFlag = parcel.readInt() == 1;
                parcelArrayData.secondFlag = parcel.readInt() == 1;
                parcelArrayData.thirdFlag = parcel.readInt() == 1;
                // List elements are resolved through ParcelableItem's class loader.
                parcelArrayData.items = parcel.readArrayList(ParcelableItem.class.getClassLoader());
                return parcelArrayData;
        }
    }

    /**
     * Allocates an array of length i of the type that createFromParcel builds for the same kind,
     * as Parcel needs when it reads typed arrays.
     */
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new SessionData[i];
            case 1:
                return new TextInfo[i];
            case 2:
                return new MapValue[i];
            case 3:
                return new RegistrationRequestParcel[i];
            case 4:
                return new t[i];
            case 5:
                return new StringListResult[i];
            case 6:
                return new ParcelInts[i];
            default:
                // Any kind outside 0 to 6 gets ParcelArrayData arrays, matching the default branch
                // above.
                return new ParcelArrayData[i];
        }
    }
}
