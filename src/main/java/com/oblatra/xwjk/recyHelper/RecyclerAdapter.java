/*
 * Base adapter that inflates one layout for every row. It hands each item of its list to the
 * subclass's convert, which fills in the row's views through a RecycleHolder. Binding runs the
 * enter-animation hook, installs an item click listener when one is set, then calls convert. A
 * null or empty list yields zero rows and no convert calls. setAnima and setOnItemClickListener
 * return the adapter so configuration can be chained. getList returns the adapter's own list
 * reference, so edits to it show up once RecyclerView is notified.
 */
package com.oblatra.xwjk.recyHelper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecycleHolder> {

    private Context mContext;
    /**
     * Public flags written by setScrolling and setAnima. They start as not scrolling and animation
     * wanted.
     */
    public boolean isScrolling = false;
    public boolean needAnima = true;



    public void setScrolling(boolean scrolling) {
        this.isScrolling = scrolling;
    }

    public RecyclerAdapter<T> setAnima(boolean animnIs) {
        this.needAnima = animnIs;
        return this;
    }

    /**
     * Returns the held list itself. It is null when the one-argument constructor was used.
     */
    public List<T> getList() {
        return mDatas;
    }

    private List<T> mDatas;
    private LayoutInflater mInflater;
    private int mLayoutId;

    public interface OnItemClickListener {
        public void OnItemClickListener(View view, int position);
    }

    /**
     * 不指定数据和布局的构造方法
     *
     * @param context
     */
    public RecyclerAdapter(Context context) {
        // Leaves the list null and the layout id at 0, so getItemCount reports 0 rows.
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param datas
     * @param layoutId
     */

    public RecyclerAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every viewType. attachToRoot is false because RecyclerView adds the
        // row itself, while parent still supplies the layout params.
        RecycleHolder holder = new RecycleHolder(mInflater.inflate(mLayoutId, parent, false));
        return holder;
    }


    private OnItemClickListener onItemClickListener;

    public RecyclerAdapter<T> setOnItemClickListener(OnItemClickListener i) {
        this.onItemClickListener = i;
        return this;
    }

    @Override
    public void onBindViewHolder(final RecycleHolder holder, int position) {
        // Runs on every bind, including rebinds of recycled views, before the listener and data
        // are applied.
        runEnterAnimation(holder.itemView, position);

        if (onItemClickListener != null) {

            // A new listener is set on each bind, replacing the one left from the holder's
            // previous item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("ii", "iiiiii");
                    if (mDatas != null) {
                        if (mDatas.size() != 0) {
                            // The position is read from the holder at click time rather than
                            // captured from the bind argument, so a row that has moved since
                            // binding reports where it is now.
                            onItemClickListener.OnItemClickListener(holder.itemView, holder.getLayoutPosition());
                        }
                    }
                }
            });
        }
        if (mDatas != null) {
            if (mDatas.size() != 0) {
                // position lies within 0 to getItemCount() - 1, which here equals the list size,
                // so get stays in range.
                convert(holder, mDatas.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: a list of 3 gives 3, while a null or empty list gives 0.
        if (mDatas != null) {
            if (mDatas.size() != 0) {
                return mDatas.size();
            }
        }
        return 0;
    }

    /**
     * Called from onBindViewHolder only for a non-empty list, with the item at that position.
     */
    public abstract void convert(RecycleHolder holder, T t, int position);

    /**
     * Starts at -1, below every valid adapter position.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Package-private so that AnimationLockListener can set it to true when an animation ends.
     */
    boolean animationsLocked = false;


    /**
     * The body is empty, so binding itself starts no animation.
     */
    private void runEnterAnimation(View view, int position) {
    }
}
