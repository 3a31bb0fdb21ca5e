/*
 * Builds the community screen. There are five tab pages, one per title in mTitles, in a ViewPager
 * linked to a SlidingTabLayout. A BoomMenuButton shows Ham buttons, each taking a title, hint and
 * icon from three parallel resource arrays. Setup runs only while mAdapter is null, so the page
 * list is filled once per fragment instance. Every menu button click only shows a
 * not-yet-available toast.
 */
package com.calbenor.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.R;
import com.calbenor.base.FatherFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;

import java.util.ArrayList;

/**
 * 文件描述：社区
 */
public class CommunityFragment extends FatherFragment {

    private CommunityAdapter mAdapter;
    /**
     * Title order fixes page order: pages are built from this array, and getPageTitle indexes it
     * by the same position.
     */
    private final String[] mTitles = {
        "关注", "推荐", "车友圈", "论坛", "五轮活动"
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void initView() {
        // The guard keeps a repeated initView from appending five more fragments to mFragments.
        if (mAdapter==null) {
            //创建Fragment并且给ViewPager设置适配器
            for (String tabTitle:mTitles) {
                mFragments.add(SimpleCardFragment.getInstance(tabTitle,mContext));
            }
            ViewPager vp = mGroup.findViewById(R.id.vp);
            SlidingTabLayout tabLayout = mGroup.findViewById(R.id.tl_10);
            // The pages go to this fragment's own child fragment manager.
            mAdapter= new CommunityAdapter(getChildFragmentManager());
            vp.setAdapter(mAdapter);
            tabLayout.setViewPager(vp);//关联ViewPager
            vp.setCurrentItem(0);//默认显示的是第一个个Fragment


            BoomMenuButton bmb = mGroup.findViewById(R.id.bmb);
            bmb.setButtonEnum(ButtonEnum.Ham);
            //监听加号按钮的点击事件
            bmb.setOnBoomListener(new OnBoomListener() {
                @Override
                public void onClicked(int index, BoomButton boomButton) {
                    // Every button index shows the same toast.
                    ToastUtils.showShort(R.string.unopen_hint);
                }

                @Override
                public void onBackgroundClick() {
                }

                @Override
                public void onBoomWillHide() {
                }

                @Override
                public void onBoomDidHide() {
                }

                @Override
                public void onBoomWillShow() {
                }

                @Override
                public void onBoomDidShow() {
                }
            });

            //为每个按钮添加构建器
            for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++){
                //按钮的其他样式
                bmb.addBuilder(getPieceCornerRadiusHamButtonBuilder());
                //点击每个按钮的响应事件
                new TextOutsideCircleButton.Builder().listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                    }
                });
            }
        }
    }

    /**
     * Cursors into the title, hint and image arrays. Each builder takes one value from each array,
     * so the cursors move in step and each button's icon, title and hint stay matched.
     */
    private int titleIndex = 0;
    private int hintIndex = 0;
    private int imageResourceIndex = 0;

    // resource arrays for the buttons
    private int[] title = {R.string.search,R.string.publish_meeting, R.string.publish_social,R.string.quiz};
    /**
     * The three arrays hold four entries each; they must keep the same length and order for the
     * cursors to stay matched.
     */
    private int[] hint = {R.string.search_hint,R.string.publish_meeting_hint, R.string.publish_social_hint,R.string.quiz_hint};
    private int[] imageResources = {R.drawable.icon_search,R.drawable.icon_personnel, R.drawable.icon_star,R.drawable.icon_text};

    /**
     * Builds one Ham button from the next icon, title and hint; initView calls it once per menu
     * piece.
     */
    private HamButton.Builder getPieceCornerRadiusHamButtonBuilder() {
        return new HamButton.Builder()
                .normalImageRes(getImageResource())
                .normalTextRes(getTitleResource())
                .subNormalTextRes(getHintResource());
    }
    // Cycle through resource arrays for each different button!
    private int getTitleResource() {
        // Wraps after the last entry: with four titles, the fifth call returns index 0 and leaves
        // the cursor at 1.
        if(titleIndex >= title.length) titleIndex = 0;
        return title[titleIndex++];
    }

    private int getHintResource() {
        if(hintIndex >= hint.length) hintIndex = 0;
        return hint[hintIndex++];
    }

    private int getImageResource() {
        if(imageResourceIndex >= imageResources.length) imageResourceIndex = 0;
        return imageResources[imageResourceIndex++];
    }



    /**
     * Serves the prebuilt fragments; getItem returns the same instances each time instead of
     * creating new ones.
     */
    private class CommunityAdapter extends FragmentPagerAdapter {

        public CommunityAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // The count comes from mFragments and the titles from mTitles; both have five entries
            // because the list is built from the titles.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


}
