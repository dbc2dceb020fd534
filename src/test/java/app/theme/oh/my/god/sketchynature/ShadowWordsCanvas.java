/*
 * A Robolectric canvas shadow that records text the usual legacy way and also appends each drawn
 * string to the canvas description, as a line starting with "text: ".
 */
package app.theme.oh.my.god.sketchynature;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Legacy graphics keep the words drawn apart from the picture; this puts them into the picture's
 * description too, beside the images, so a test reads one redraw's words and images together.
 */
@Implements(Canvas.class)
public class ShadowWordsCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawText(String text, float x, float y, Paint paint) {
        // super still records the text as the legacy shadow does, so anything reading that record
        // still sees it.
        super.drawText(text, x, y, paint);
        appendDescription("\ntext: " + text);
    }
}
