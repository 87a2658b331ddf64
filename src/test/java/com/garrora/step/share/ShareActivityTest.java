/*
 * Robolectric tests of the share card flow. The record screen's menu opens the style list, and
 * picking a style and pressing create opens the card. The share helper then follows the chooser to
 * its stream and decodes the picture. The first test picks the second style by its tab; the second
 * picks the third style by swiping the pager, and that style needs a background picture before it
 * can share.
 */
package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.garrora.step.R;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The share card, from the record screen's menu "分享图片" through the style list. */
public class ShareActivityTest extends ShareTestSupport {

    private ShareListActivity openStyles(int recordId) {
        Intent next = pickFromRecordMenu(recordId, "分享图片");
        // Goes through the real record menu, so the chosen item must start the style list.
        assertEquals(ShareListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShareListActivity.class, next).setup().get();
    }

    private static ShareActivity next(ShareListActivity list) {
        list.findViewById(R.id.create).performClick();
        // create is expected to start ShareActivity, which is built from the intent it recorded.
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Shares the card; returns the width of the picture the share intent carries, read back from the gallery. */
    private int share(ShareActivity card) throws Exception {
        card.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        // The chooser carries a title and wraps the send intent as EXTRA_INTENT.
        assertEquals("分享徒步轨迹", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        try (InputStream in = context.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // Decoding the stream reads the saved picture back as a share target would.
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    @Test
    public void sharesAWalkAsACardInTheChosenStyle() throws Exception {
        ShareListActivity list = openStyles(saveWalk("2025-05-01 08:00:00 ", 20, null, "sm"));
        // Opening the style list is expected to write cover.jpg into the external share directory.
        assertTrue(new File(context.getExternalFilesDir("share"), "cover.jpg").exists());
        list.findViewById(R.id.tab_style2).performClick();
        assertEquals("样式2", ((TextView) list.findViewById(R.id.textTitle)).getText().toString());
        // The second tab selects page 1, because pager pages count from 0.
        assertEquals(1, ((ViewPager2) list.findViewById(R.id.view_pager)).getCurrentItem());

        ShareActivity card = next(list);
        // typeSel carries the same 0-based style index over to the card.
        assertEquals(1, card.typeSel);
        // 20 points 100 m apart give 2000 m, shown in kilometres with two decimals as 2.00.
        assertEquals("2.00", ((TextView) card.findViewById(R.id.textDistance)).getText().toString());
        // 20 points at 130 steps each give 2600 steps.
        assertEquals("2600", ((TextView) card.findViewById(R.id.textValue)).getText().toString());
        // The shared picture is expected to be exactly as wide as the card's view.
        assertEquals(card.findViewById(R.id.mapsystem_share_modern).getWidth(), share(card));
    }

    @Test
    public void theMapStyleAsksForABackgroundPictureFirst() throws Exception {
        ShareListActivity list = openStyles(saveWalk("2025-05-02 08:00:00 ", 12, null, "sm"));
        // Swiping the pager checks the tab below it.
        ((ViewPager2) list.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The pager's page change reaches the radio group only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.tab_style3, ((RadioGroup) list.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        assertEquals("样式3", ((TextView) list.findViewById(R.id.textTitle)).getText().toString());
        ShareActivity card = next(list);
        assertEquals(2, card.typeSel);

        card.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button, the picker is started once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The flag is still false while no picture has come back.
        assertFalse(card.imageChanged);
        File background = new File(context.getCacheDir(), "background.jpg");
        writeJpeg(background, 300);
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));
        // Returning a picture sets the flag, and sharing then produces a picture.
        assertTrue(card.imageChanged);
        assertTrue(share(card) > 0);
    }
}
