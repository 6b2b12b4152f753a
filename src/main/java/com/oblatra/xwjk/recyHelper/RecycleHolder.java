package com.oblatra.xwjk.recyHelper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.view.CircularImage;

/**
 * ViewHolder that caches child views by id. Its setters return this so calls can be chained.
 */
public class RecycleHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;
    private Object tag;

    public RecycleHolder(View itemView) {
        super(itemView);
        this.mViews = new SparseArray<>();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 通过一个viewId寻找一个view，如果从缓存中取不到，那么findviewbyid,并且存入缓存
     *
     * @param ViewId
     * @return
     */
    public <T extends View> T findView(int ViewId) {
        // A view is searched once and then served from the cache. An id that cannot be found is
        // stored as null, so it is searched again on every call and the caller gets null.
        View view = mViews.get(ViewId);
        if (view == null) {
            view = itemView.findViewById(ViewId);
            mViews.put(ViewId, view);
        }

        // Unchecked cast. If the view is not of type T, a ClassCastException is thrown where the
        // caller assigns the result, not here.
        return (T) view;
    }

    /**
     * 为控件设置点击监听
     *
     * @param menuId
     * @param clickListener
     * @return
     */
    public RecycleHolder click(int menuId, View.OnClickListener clickListener) {
        findView(menuId).setOnClickListener(clickListener);
        return this;
    }

    /**
     * 为输入框设置输入类型
     *
     * @param menuId
     * @param i
     * @return
     */
    public RecycleHolder setInputType(int menuId, int i) {
        EditText e = findView(menuId);
        e.setInputType(i);
        return this;
    }

    /**
     * 为文本控件设置一个文本
     *
     * @param menuId
     * @param estr   字符
     * @return
     */
    public RecycleHolder t(int menuId, String estr) {
        // A null text is shown as an empty label.
        if (estr == null) {
            estr = "";
        }
        // CheckBox is a TextView subclass, so both branches end in the same setText call.
        if (findView(menuId) instanceof CheckBox) {
            CheckBox e = findView(menuId);
            e.setText(estr);
        } else {
            ((TextView) findView(menuId)).setText(estr);
        }
        return this;
    }

    public RecycleHolder setText2(int menuId, String estr) {
        return t(menuId, estr);
    }

    /**
     * 设置复选框是否选中
     *
     * @param viewId
     * @param isCheck 设置是否选中的方法
     * @return
     */
    public RecycleHolder check(int viewId, boolean isCheck) {
        // Throws ClassCastException if the id does not belong to a CheckBox.
        CheckBox v = (CheckBox) getView(viewId);
        v.setChecked(isCheck);
        return this;
    }

    /**
     * 为文本控件设置一个文本大小
     *
     * @param tv1
     * @param size 文本大小
     * @return
     */
    public RecycleHolder tSize(int tv1, int size) {
        TextView mtv = findView(tv1);
        // The int is applied through setTextSize(float), which uses scaled sp units. For example,
        // 14 means 14sp.
        mtv.setTextSize(size);
        return this;
    }

    /**
     * 设置图片
     *
     * @param img1
     * @param bitmap
     * @return
     */
    public RecycleHolder setImageBitmap(int img1, Bitmap bitmap) {
        ImageView image = findView(img1);
        image.setImageBitmap(bitmap);
        return this;
    }

    /**
     * 设置图片
     *
     * @param id
     * @param img 设置本地图片
     * @return
     */
    public RecycleHolder setSrc(int id, int img) {
        ImageView image = findView(id);
        image.setImageResource(img);
        return this;
    }

    /**
     * 通过id获取控件
     *
     * @param id
     * @return
     */
    public <T extends View> T getView(int id) {
        T viewById = findView(id);
        return viewById;
    }

    /**
     * 设置控件可见性
     *
     * @param id
     * @param t
     * @return
     */
    public RecycleHolder setVisibility(int id, int t) {
        View view = findView(id);
        view.setVisibility(t);//visible 显示  gone 不占用空间  invisible 占用空间
        return this;
    }

    /**
     * 设置控件可见性，隐藏时将条目宽高置0
     *
     * @param id
     * @param t
     * @return
     */
    public RecycleHolder setVisibilityItem(int id, int t) {
        View view = findView(id);
        view.setVisibility(t);//visible 显示  gone 不占用空间  invisible 占用空间

        // The item's layout params must already be RecyclerView.LayoutParams. Setting the size to
        // 0 collapses the whole row, not just the child view. Making the view visible again later
        // does not restore the height or width.
        RecyclerView.LayoutParams  params = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        if (t == View.GONE) {
            params.height = 0;
            params.width = 0;
            this.itemView.setLayoutParams(params);
        }
        return this;
    }

    /**
     * 将控件设为可见
     *
     * @param id
     * @return
     */
    public RecycleHolder setVisibility(int id) {
        View view = findView(id);
        view.setVisibility(View.VISIBLE);//visible 显示  gone 不占用空间  invisible 占用空间
        return this;
    }

    /**
     * 为文本控件设置文本颜色
     *
     * @param tv1
     * @param estr1 颜色字符串
     * @return
     */
    public RecycleHolder setTextColor(int tv1, String estr1) {
        TextView mtv = findView(tv1);
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else, including null.
        mtv.setTextColor(Color.parseColor(estr1));

        return this;
    }

    /**
     * 为文本控件设置文本颜色
     *
     * @param tv1
     * @param colorResId 颜色资源id
     * @return
     */
    public RecycleHolder setTextColorID(int tv1, int colorResId) {
        TextView mtv = findView(tv1);
        // colorResId is a color resource id, not a color value. It is resolved through the view's
        // resources.
        mtv.setTextColor(mtv.getResources().getColor(colorResId));

        return this;
    }
    /**
     * 为控件设置背景颜色
     *
     * @param id
     * @param color
     * @return
     */
    public RecycleHolder setBackColor(int id, int color) {
        View mtv5 = findView(id);
        // color is passed straight through as a packed color int, not resolved as a resource.
        mtv5.setBackgroundColor(color);

        return this;
    }

    /**
     * 为控件设置本地背景图片
     *
     * @param id
     * @param ResId
     * @return
     */
    public RecycleHolder setBackD(int id, int ResId) {
        View mtv5 = findView(id);
        mtv5.setBackgroundResource(ResId);
        return this;
    }

    /**
     * 为复选框设置改变监听事件
     *
     * @param id
     * @param listener
     * @return
     */
    public RecycleHolder setCheckedChangeLister(int id, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox mtv5 = findView(id);
        // Because holders are reused, set the listener after setChecked or check. Otherwise the
        // previous row's listener fires when the checked state changes.
        mtv5.setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * 为复选框设置一个默认 选中状态
     *
     * @param id
     * @param b
     * @return
     */
    public RecycleHolder setChecked(int id, boolean b) {
        CheckBox mtv5 = findView(id);
        mtv5.setChecked(b);
        return this;
    }

    /**
     * 加载网络图片
     *
     * @param id
     * @param imgUrl
     * @return
     */
    public RecycleHolder imgNetC(int id, String imgUrl) {
        // The view with this id must be a CircularImage, or the assignment throws.
        CircularImage im = findView(id);

        // Characters in the second argument are left as they are, so URL separators survive while
        // spaces are percent-encoded. For example, "a b.jpg" becomes "a%20b.jpg". Keeping '%'
        // means an already encoded "%20" is not encoded again.
        imgUrl = Uri.encode(imgUrl, "-![.:/,%?&=]");
        Glide.with(im.getContext())
                .load(imgUrl)
                .apply(new RequestOptions().error(R.drawable.ic_img_default))
                .into(im);
        return this;
    }

    /**
     * 加载网络图片
     *
     * @param id
     * @param imgUrl
     * @return
     */
    public RecycleHolder imgNetCUser(int id, String imgUrl) {
        CircularImage im = findView(id);

        imgUrl = Uri.encode(imgUrl, "-![.:/,%?&=]");
        Glide.with(im.getContext())
                .load(imgUrl)
                .apply(new RequestOptions().error(R.drawable.default_head))
                .into(im);
        return this;
    }

    /**
     * 加载网络图片
     *
     * @param id
     * @param imgUrl
     * @return
     */
    public RecycleHolder imgNet(int id, String imgUrl) {
        ImageView im = findView(id);

        imgUrl = Uri.encode(imgUrl, "-![.:/,%?&=]");
        Glide.with(im.getContext())
                .load(imgUrl)
                .apply(new RequestOptions().error(R.drawable.ic_img_default))
                .into(im);
        return this;
    }

    /**
     * 加载网络图片
     *
     * @param id
     * @param imgUrl
     * @return
     */
    public RecycleHolder imgNetAndSetScaleType(int id, String imgUrl, ImageView.ScaleType type) {
        ImageView im = findView(id);

        imgUrl = Uri.encode(imgUrl, "-![.:/,%?&=]");
        Glide.with(im.getContext())
                .load(imgUrl)
                .apply(new RequestOptions().error(R.drawable.ic_img_default))
                .into(im);
        // The scale type is set right after the load is started rather than waiting for the image
        // to arrive.
        im.setScaleType(type);
        return this;
    }

    /**
     * 加载网络图片
     *
     * @param id
     * @param imgUrl
     * @return
     */
    public RecycleHolder imgNetNoDef(int id, String imgUrl) {
        ImageView im = findView(id);

        imgUrl = Uri.encode(imgUrl, "-![.:/,%?&=]");
        // No error drawable is set, so a failed load leaves the view without a fallback image.
        Glide.with(im.getContext())
                .load(imgUrl)
                .into(im);
        return this;
    }

    /**
     * 为TextView 同时设置字和颜色
     *
     * @param id
     * @param str
     * @param ResID
     * @return
     */
    public RecycleHolder setTaC(int id, String str, int ResID) {
        TextView tv = findView(id);
        tv.setText(str);
        // ResID is a color resource id, resolved through the view's resources.
        tv.setTextColor(tv.getResources().getColor(ResID));
        return this;
    }
}
