/*
 * Shows effect items in a RecyclerView whose cells all share one fixed pixel size, worked out once
 * from the screen width. loadData sends one request for a fixed category and passes the returned
 * content to replaceAll, which swaps the whole list. addData and removeData edit the same list in
 * place and notify only the changed range. Binding and clicks work like the plain list adapter: a
 * click rereads the list at the holder's current position and opens AEffectInfoActivity, but only
 * when checkUserLogin returns true.
 */
package com.dalmeren.effect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.effect.AEffectInfoActivity;
import com.dalmeren.effect.model.EffectItem;
import com.dalmeren.effect.model.EffectListData;
import com.dalmeren.effect.model.EffectListResult;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;
import com.dalmeren.util.ResUtils;
import com.dalmeren.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

@Keep
public class HomeAEffectAdapter extends RecyclerView.Adapter<HomeAEffectAdapter.BaseViewHolder> {

    /**
     * Assigned once and edited only in place, so each notify call below matches the list the
     * RecyclerView reads.
     */
    private List<EffectItem> dataList = new ArrayList<>();
    private BaseActivity activity;
    /**
     * Pixel size given to every inflated cell; these two fields are only set in the constructor.
     */
    private int imgWidth;
    private int imgHeight;
    private String titleColor;

    public HomeAEffectAdapter(BaseActivity activity) {
        this.activity = activity;
        // Half the screen width once the pixel value of 20dp is taken off; for a 1080 screen and a
        // 60 px margin this gives (1080 - 60) / 2 = 510.
        imgWidth = (DisplayUtils.getScreenWidth((Context) activity) - DisplayUtils.dpToPx(activity, 20.0f)) / 2;
        // Height keeps a 1280:720 portrait ratio, so a 510 width gives 510 * 1280 / 720 = 906.67,
        // which the cast truncates to 906.
        imgHeight = (int) (imgWidth * 1280.0f / 720.0f);
    }

    private void doGetAeffectListRequest() {
        // The category string is fixed, so every call asks for the same list and fully replaces
        // the current rows.
        ObservableDecorator.decorate(ApiClient.getInstance().getAeModels("推荐"))
                .subscribe(new Subscriber<EffectListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed, so the list keeps whatever it showed before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(EffectListResult result) {
                        EffectListData data = result.getData();
                        if (data != null) {
                            // A null content list is dropped by setData, so the current rows stay.
                            setData(data.getContent());
                        } else {
                            // The toast appears only when the result has no data object at all.
                            activity.showToast("没查询到结果~");
                        }
                    }
                });
    }

    private void setData(List<EffectItem> data) {
        if (data != null) {
            replaceAll(data);
        }
    }

    /**
     * pos must lie between 0 and the current size, or addAll throws; only the inserted range is
     * announced.
     */
    public void addData(int pos, List<EffectItem> list) {
        dataList.addAll(pos, list);
        notifyItemRangeInserted(pos, list.size());
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public void loadData() {
        doGetAeffectListRequest();
    }

    /**
     * position must be a valid index; notifyItemRemoved lets the rows after it move up by one.
     */
    public void removeData(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies entries instead of keeping the caller's list; null or empty input empties the
     * adapter.
     */
    public void replaceAll(List<EffectItem> items) {
        dataList.clear();
        if (items != null && items.size() > 0) {
            dataList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Must be a string Color.parseColor accepts; any other non-empty value makes bind throw.
     */
    public void setTitleColor(String color) {
        titleColor = color;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        holder.bind(dataList.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position now, not the one it was bound at: rows move when others are
                // added or removed without being bound again.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION && activity.checkUserLogin()) {
                    AEffectInfoActivity.start(activity, dataList.get(current));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_aeffect_home_item, parent, false);
        // Inflating against parent without attaching gives the view layout params from parent, so
        // lp exists and the size set here replaces whatever the layout XML gives.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = imgWidth;
        lp.height = imgHeight;
        view.setLayoutParams(lp);
        return new HomeViewHolder(view);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void bind(Object item, int position) {
        }

    }

    /**
     * Looks up its views once per inflated cell so that rebinding a recycled cell does not search
     * again.
     */
    class HomeViewHolder extends BaseViewHolder {

        RoundAngleImageView coverImage;
        ImageView vipImage;
        TextView titleText;

        public HomeViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.coverImage);
            vipImage = view.findViewById(R.id.vipImage);
            titleText = view.findViewById(R.id.titleText);
        }

        @Override
        void bind(Object data, int position) {
            if (data != null) {
                EffectItem songModel = (EffectItem) data;
                vipImage.setVisibility(songModel.isVip() ? View.VISIBLE : View.GONE);
                Glide.with(activity).load(songModel.getImageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)).into(coverImage);
                titleText.setText(songModel.getTitle());
                // Color is set on both branches, so a recycled cell never keeps an earlier item's
                // title color.
                if (!TextUtils.isEmpty(titleColor)) {
                    titleText.setTextColor(Color.parseColor(titleColor));
                } else {
                    titleText.setTextColor(ResUtils.getColor(R.color.black));
                }
            }
        }
    }

}
