/*
 * Shows a paged, localized product list and five fixed shortcut tiles, and opens any chosen entry
 * in WebActivity. initView picks the display language and wires the tiles, the list and the
 * pull-to-refresh layout. setUpView fires the first request. request advances the page counter
 * before each fetch, and its callback either replaces or appends adapter data depending on whether
 * page 1 came back. One language rule picks both the text the adapter shows and the link and title
 * opened on a tap.
 */
package com.calbenor.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.R;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.FatherAdapter;
import com.calbenor.base.FatherFragment;
import com.calbenor.base.SuperViewHolder;
import com.calbenor.bean.ShopBean;
import com.calbenor.network.Api;
import com.calbenor.network.HttpParamsUtils;
import com.calbenor.network.XCallBack;
import com.calbenor.utils.GlideUtils;
import com.calbenor.utils.language.Consts;
import com.calbenor.utils.language.SPUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopFragment extends FatherFragment implements View.OnClickListener {


    /**
     * Pull-to-refresh container whose refresh and load-more indicators are ended by request's
     * callback, so it must be set in initView before any request runs.
     */
    private RefreshLayout mSmartRefreshLayout;

    /**
     * Language code behind every text and link choice; it is set once in initView and compared
     * against "zh", "en", "fr" and "de".
     */
    private String language;

    /**
     * Last page of items parsed from a successful reply, which is then handed to the adapter.
     */
    private List<ShopBean> dataList;
    private ShopAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }


    @Override
    protected void initView() {

        // The stored language wins, and a null or empty preference falls back to the system
        // language, so the field is set on every path.
        String language = SPUtils.getLanguageString(mContext, Consts.LOCALE_LANGUAGE);
        String systemLanguage = Consts.SYSTEM_LANGUAGE;
        if (language == null || TextUtils.isEmpty(language)) {
            this.language = systemLanguage;
        } else {
            this.language = language;
        }

        // All five shortcut tiles route to onClick, which maps each view id to a fixed page.
        mGroup.findViewById(R.id.ll_d1).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_g1).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_m2).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_d1Pro).setOnClickListener(this);
        mGroup.findViewById(R.id.ll_c1).setOnClickListener(this);

        mSmartRefreshLayout = (RefreshLayout) mGroup.findViewById(R.id.refreshLayout);
        ListView listView = mGroup.findViewById(R.id.listView);
        // The adapter starts empty, and rows appear only after request succeeds.
        adapter = new ShopAdapter(mContext);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String url;
                String name;
                // Chooses the link and title in the tapped row's language: "zh" takes the Chinese
                // fields, "fr" the French, "de" the German, and "en" or any other code the
                // English. For example, with language "fr" a tap opens linkFr with nameFr as its
                // title.
                if (ShopFragment.this.language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN"))) {
                    url = adapter.getItem(position).linkCn;
                    name = adapter.getItem(position).nameCn;
                } else if (ShopFragment.this.language.equals("zh")) {
                    url = adapter.getItem(position).linkCn;
                    name = adapter.getItem(position).nameCn;
                } else if (ShopFragment.this.language.equals("en")) {
                    url = adapter.getItem(position).linkEn;
                    name = adapter.getItem(position).nameEn;
                } else if (ShopFragment.this.language.equals("fr")) {
                    url = adapter.getItem(position).linkFr;
                    name = adapter.getItem(position).nameFr;
                } else if (ShopFragment.this.language.equals("de")) {
                    url = adapter.getItem(position).linkDe;
                    name = adapter.getItem(position).nameDe;
                } else {
                    url = adapter.getItem(position).linkEn;
                    name = adapter.getItem(position).nameEn;
                }

                WebActivity.start(mContext, url, name);
            }
        });

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the page counter reaches the server's page count, the footer switches to
                // its no-more-data state instead of fetching. For example, with totalPage 3 and
                // pages 1 to 3 loaded, a further pull asks for nothing.
                if (currentPage >= totalPage) {
                    refreshlayout.finishLoadMoreWithNoMoreData();
                } else {
                    request();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Zeroing the counter makes request ask for page 1, which its callback treats as a
                // reset and passes to setDatas, so the old rows are replaced.
                currentPage = 0;
                request();
            }
        });

    }


    @Override
    protected void setUpView() {
        // Initial load, which relies on initView having already created the adapter and the
        // refresh layout that the callback uses.
        request();
    }

    @Override
    public void onClick(View view) {

        String url = null;
        String name = null;
        // Each tile has a fixed destination and title that do not depend on the chosen language.
        switch (view.getId()) {
            case R.id.ll_d1:
                url = "https://shop.example/products/electric-bike-d1";
                name = "Demo Ride Thunder 1FT";
                break;
            case R.id.ll_g1:
                url = "https://shop.example/products/electric-scooter-g1";
                name = "Demo Ride G1Pro";

                break;
            case R.id.ll_m2:
                url = "https://blog.example/blogs/welcome-to-demo-ride-blog/demo-ride-m2-foldable-electric-scooter-a-sustainable-and-convenient-mode-of-transportation";
                name = "Demo Ride M2";

                break;
            case R.id.ll_d1Pro:
                url = "https://blog.example/blogs/welcome-to-demo-ride-blog/what-is-electric-bike";
                name = "Demo Ride Thunder 2";

                break;
            case R.id.ll_c1:
                url = "https://shop.example/products/self-balancing-scooter-c1";
                name = "C1";

                break;
        }

        WebActivity.start(mContext, url, name);
    }

    private void request() {

        // The counter is bumped before sending, so it names the page being fetched.
        // onAfterSuccessErr undoes the bump when the server rejects the call.
        currentPage++;

        RequestParams x3Params = HttpParamsUtils.getX3Params(Api.getShowList());

        // Page number and page size are sent as "p" and "l". With a size of 10, page 3 covers
        // items 21 to 30.
        x3Params.addBodyParameter("p", currentPage);
        x3Params.addBodyParameter("l", 10);

        x.http().get(x3Params, new XCallBack() {
            @Override
            public void onAfterFinished() {
                // Ends both indicators on every completion, success or failure, because XCallBack
                // routes onFinished here.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadMore();

            }

            @Override
            public void onAfterSuccessOk(JSONObject data) {

                JSONObject mData = data.getJSONObject("data");

                // The page count used by the load-more check is read from "pageNum", and "total"
                // holds the item count.
                totalPage = mData.getIntValue("pageNum");
                totalItem = mData.getIntValue("total");

                JSONArray dataArray = mData.getJSONArray("list");

                // A missing or empty list leaves the adapter unchanged, even on a refresh.
                if (dataArray != null && dataArray.size() > 0) {
                    dataList = JSON.parseArray(dataArray.toJSONString(), ShopBean.class);

                    // Page 1 replaces the rows and any later page appends to them. After a refresh
                    // the counter is 1, so refreshed data never piles onto old rows.
                    if (currentPage == 1) {
                        adapter.setDatas(dataList);
                    } else {
                        adapter.addData(dataList);
                    }
                }
            }

            @Override
            public void onAfterSuccessErr(JSONObject data, String msg) {
                // Ends both indicators as failed and steps back the page it asked for. This runs
                // only for a non-200 code other than 3001 and 3002.
                currentPage--;
                mSmartRefreshLayout.finishRefresh(false);
                mSmartRefreshLayout.finishLoadMore(false);

            }
        });
    }

    /**
     * Row adapter over ShopBean items. FatherAdapter supplies the inflater, getItem, and the
     * setDatas and addData calls that request uses.
     */
    private class ShopAdapter extends FatherAdapter<ShopBean> {

        public ShopAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shop, parent, false);

                // The holder is not kept here. The next line reads it back from the view's tag and
                // casts it, so the view must carry this holder as its tag.
                new ViewHolder(convertView);

            }

            setUi((ViewHolder) convertView.getTag(), getItem(position));

            return convertView;
        }

        private void setUi(ViewHolder holder, ShopBean shopBean) {

            // The image is loaded from topImg on every bind, including recycled rows.
            GlideUtils.loadImage(mContext, shopBean.topImg, holder.iv_image);

            // Uses the same language choice as the item click: the Chinese, English, French or
            // German name and description, with English for any other code.
            if (ShopFragment.this.language.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN"))) {
                holder.tv_name.setText(shopBean.nameCn);
                holder.tv_introduce.setText(shopBean.descCn);
            } else if (ShopFragment.this.language.equals("zh")) {
                holder.tv_name.setText(shopBean.nameCn);
                holder.tv_introduce.setText(shopBean.descCn);
            } else if (ShopFragment.this.language.equals("en")) {
                holder.tv_name.setText(shopBean.nameEn);
                holder.tv_introduce.setText(shopBean.descEn);
            } else if (ShopFragment.this.language.equals("fr")) {
                holder.tv_name.setText(shopBean.nameFr);
                holder.tv_introduce.setText(shopBean.descFr);
            } else if (ShopFragment.this.language.equals("de")) {
                holder.tv_name.setText(shopBean.nameDe);
                holder.tv_introduce.setText(shopBean.descDe);
            } else {
                holder.tv_name.setText(shopBean.nameEn);
                holder.tv_introduce.setText(shopBean.descEn);
            }

        }

        /**
         * Looks up the row's image view and two text views once per inflated row, so rebinding
         * skips findViewById.
         */
        public class ViewHolder extends SuperViewHolder {

            ImageView iv_image;

            TextView tv_name, tv_introduce;

            public ViewHolder(View view) {
                super(view);
                iv_image = view.findViewById(R.id.iv_image);
                tv_name = view.findViewById(R.id.tv_name);
                tv_introduce = view.findViewById(R.id.tv_introduce);

            }

        }
    }


}
