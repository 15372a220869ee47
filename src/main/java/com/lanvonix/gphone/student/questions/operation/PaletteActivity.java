/*
 * Screen for drawing red strokes over a picture and saving the result. invoke passes the save
 * path, the picture path and an id through the intent, and onCreate stacks a PaletteView above a
 * Save button. PaletteView paints the picture into its own bitmap once its size is known, and
 * every touch draws straight into that bitmap. Save writes the bitmap as a JPEG, posts a
 * PictureModifiedMessage carrying the id and closes the screen.
 */
package com.lanvonix.gphone.student.questions.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.util.ToastManager;

import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Drawing on a picture: the original, or a blank white sheet, fills the screen and the user draws
 * on it with a finger. Save writes the drawing to the given path plus ".jpg" and tells the opener
 * (its hashCode()) through a PictureModifiedMessage.
 */
public class PaletteActivity extends LanvonixBaseActivity {

    public static void invoke(Context context, String savePath, String originalPath, int fromId) {
        Intent intent = new Intent(context, PaletteActivity.class);
        intent.putExtra("savePath", savePath);
        intent.putExtra("originalPath", originalPath);
        intent.putExtra("fromId", fromId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unreadable picture decodes to null, which PaletteView turns into a blank
        // white sheet.
        final PaletteView palette = new PaletteView(this, BitmapFactory.decodeFile(getIntent().getStringExtra("originalPath")));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // savePath gets ".jpg" appended, so "/p/a" is written to "/p/a.jpg";
                // try-with-resources closes the stream on every path.
                try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("savePath") + ".jpg")) {
                    // Quality 90 of 100. The bitmap written is the view-sized one, so the saved
                    // image has the view's pixel size, not the original picture's.
                    palette.mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    // On a write failure the error text is shown and the screen stays open, with
                    // no message posted.
                    ToastManager.showMsg(e.getMessage());
                    return;
                }
                PictureModifiedMessage message = new PictureModifiedMessage();
                // Defaults to 0 if the intent carries no id.
                message.fromId = getIntent().getIntExtra("fromId", 0);
                // Posted only after the file has been written and closed, so a receiver that
                // reloads the file reads the new drawing.
                EventBus.getDefault().post(message);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(palette, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(save);
        setContentView(layout);
    }

    /**
     * Keeps the drawing in an off-screen bitmap instead of replaying strokes: onSizeChanged
     * creates it, onTouchEvent draws into it, and onDraw just copies it to the screen.
     */
    private static class PaletteView extends View {
        private final Bitmap mOriginal;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private Bitmap mBitmap;
        private Canvas mCanvas;

        PaletteView(Context context, Bitmap original) {
            super(context);
            mOriginal = original;
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A size change starts a fresh white bitmap, so strokes drawn before it are lost.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.WHITE);
            if (mOriginal != null) {
                Matrix matrix = new Matrix();
                // Scales to fit while keeping the aspect ratio, centred: a 400×200 picture in an
                // 800×800 view is drawn 800×400 at y 200, with white above and below.
                matrix.setRectToRect(new RectF(0, 0, mOriginal.getWidth(), mOriginal.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
                mCanvas.drawBitmap(mOriginal, matrix, null);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A new stroke resets the path, so finished strokes live only in the bitmap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.reset();
                mPath.moveTo(event.getX(), event.getY());
            } else {
                // Every later event, move or up, extends the path and draws the whole stroke so
                // far onto the bitmap.
                mPath.lineTo(event.getX(), event.getY());
                mCanvas.drawPath(mPath, mPaint);
                invalidate();
            }
            // Returning true keeps the rest of this gesture's events coming to this view.
            return true;
        }
    }
}
