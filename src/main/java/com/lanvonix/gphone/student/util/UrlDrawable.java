/*
 * Rotates a loading image and keeps a TextView redrawing while it turns. The constructor sets up
 * the image. setAnimStart schedules a tick. Each tick raises the level by 200, redraws the
 * TextView and schedules the next tick 50 ms later, until setAnimClear stops the loop.
 */
package com.lanvonix.gphone.student.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.customviews.RxtRotateDrawable;

public class UrlDrawable extends RxtRotateDrawable {
    private TextView mTextView;
    private TimeRunable mTimeRunable = new TimeRunable();
    /**
     * A plain Handler binds to the looper of the thread that constructs this drawable, so every
     * tick runs on that thread.
     */
    private TimeHandle mHandler = new TimeHandle();

    public UrlDrawable(TextView textView){
        this.mTextView = textView;
        Drawable drawable = textView.getResources().getDrawable(R.drawable.image_loading);
        // Bounds fix the inner loading image to a 60 by 60 pixel box.
        drawable.setBounds(0,0,60,60);
        this.setPivotY(0.5f);
        this.setPivotX(0.5f);
        this.setFromDegrees(360f);
        this.setToDegrees(0f);
        this.setDrawable(drawable);
    }

    public void setAnimClear(){
        // The flag is lowered first because a tick already sent as a message is not removed by
        // removeCallbacks; handleMessage then sees false and does not reschedule.
        mHandler.setIsCanSendHandler(false);
        mHandler.removeCallbacks(mTimeRunable);
        this.setRxtLevel(0);
        this.mTextView.postInvalidate();
    }

    public void setAnimStart(){
        mHandler.setIsCanSendHandler(true);
        mHandler.postDelayed(mTimeRunable,50);
    }

    private class TimeRunable implements Runnable{
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private class TimeHandle extends Handler{

        private boolean isCanSendHandler =true;
        public void setIsCanSendHandler(boolean isCanSendHandler){
            this.isCanSendHandler = isCanSendHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At 200 per 50 ms tick, the level rises by 4000 each second while the flag stays
            // true.
            if (isCanSendHandler){
                int level =  UrlDrawable.this.getRxtLevel();
                UrlDrawable.this.setRxtLevel(level + 200);
                UrlDrawable.this.mTextView.postInvalidate();
                UrlDrawable.this.mHandler.postDelayed(UrlDrawable.this.mTimeRunable, 50);
            }
        }
    }

}
