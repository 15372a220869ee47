/*
 * Shows the user's connected pairs in a RecyclerView and handles deleting them. A click on a row's
 * delete text draws a fading copy of that row in a separate overlay layout, removes the pair from
 * the list and only then notifies the listener. The list passed in is kept, not copied, so the
 * adapter and its owner share it. setAnimationLayout and setOnItemDeleteListener must be called
 * before the first delete click, and clearAnim drops any fades still running.
 */
package com.lanvonix.gphone.student.questions.connect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The pairs a user connected, one row each with a delete button. A deleted row fades out in the
 * animation layout, and the listener hears of it after the pair has left the data.
 */
public class ConnectResultAdapter extends RecyclerView.Adapter<ConnectResultAdapter.Holder> {
    private final List<ConnectedBean> mData;
    private FrameLayout mAnimationLayout;
    private OnItemDeletedListener mListener;

    public ConnectResultAdapter(List<ConnectedBean> data) {
        mData = data;
    }

    public void setAnimationLayout(FrameLayout animationLayout) {
        mAnimationLayout = animationLayout;
    }

    public void setOnItemDeleteListener(OnItemDeletedListener listener) {
        mListener = listener;
    }

    public List<ConnectedBean> getData() {
        return mData;
    }

    /**
     * Empties the shared list and redraws everything at once, with no per-row animation.
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Cancelling first matters because withEndAction runs only when an animation ends normally, so
     * the cancelled fades do not try to remove themselves; removeAllViews then drops every fading
     * copy in one go.
     */
    public void clearAnim() {
        for (int i = 0; i < mAnimationLayout.getChildCount(); i++) {
            mAnimationLayout.getChildAt(i).animate().cancel();
        }
        mAnimationLayout.removeAllViews();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in raw pixels, not dp, so it looks smaller on denser screens.
        row.setPadding(16, 16, 16, 16);
        TextView pair = new TextView(parent.getContext());
        row.addView(pair, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView delete = new TextView(parent.getContext());
        delete.setText("Delete");
        row.addView(delete);
        return new Holder(row, pair, delete);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ConnectedBean bean = mData.get(position);
        holder.pair.setText(bean.getLeftItem().getText() + " — " + bean.getRightItem().getText());
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // earlier deletes shift rows without rebinding them; NO_POSITION means the row is
                // already on its way out, and the click is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The fade starts before the row is removed, while the row still sits at its
                // on-screen location for the copy to measure.
                fadeOut(holder.itemView, holder.pair.getText());
                ConnectedBean deleted = mData.remove(position);
                notifyItemRemoved(position);
                // The listener is told after removal, so the list it sees no longer holds the
                // deleted pair.
                mListener.onDeleted(deleted);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Adds a TextView with the row's text to the overlay at the row's height, taken as the
     * difference of the two views' window positions. It then slides the copy right by the row's
     * width while fading it over 300 ms, and the copy removes itself at the end. Example: a row at
     * window y 500 and an overlay at y 200 give a translationY of 300.
     */
    private void fadeOut(View row, CharSequence text) {
        final TextView ghost = new TextView(row.getContext());
        ghost.setText(text);
        int[] from = new int[2];
        int[] to = new int[2];
        row.getLocationInWindow(from);
        mAnimationLayout.getLocationInWindow(to);
        ghost.setTranslationY(from[1] - to[1]);
        mAnimationLayout.addView(ghost);
        ghost.animate().alpha(0).translationX(row.getWidth()).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                mAnimationLayout.removeView(ghost);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView pair;
        final TextView delete;

        Holder(View itemView, TextView pair, TextView delete) {
            super(itemView);
            this.pair = pair;
            this.delete = delete;
        }
    }

    public interface OnItemDeletedListener {
        void onDeleted(ConnectedBean connectedBean);
    }
}
