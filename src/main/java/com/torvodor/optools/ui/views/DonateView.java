/*
 * Shows a swipeable set of donation images with a page indicator and two buttons, all looked up
 * and wired in onFinishInflate, so the click handler relies on that having run first. Page titles
 * come from a fixed list of names, and each name is also the base of the asset image shown on its
 * page. Swiping moves the indicator and relabels the start button, and a tap on the start button
 * chooses its action from the title of the page on screen.
 */
package com.torvodor.optools.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvodor.optools.R;
import com.torvodor.optools.ui.widget.PageIndicatorS;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.ThemeHelper;

public class DonateView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public ViewPager viewPager;
    public Button startButton;
    public Button secondButton;

    public DonateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        int index = viewPager.getCurrentItem();
        CharSequence currentShowClassName = viewPager.getAdapter().getPageTitle(index);
        String imageName = String.format("%s.jpg", currentShowClassName);
        // The action depends on the current page's title; for example, index 0 yields
        // alipay_donate and opens the Alipay QR through ThemeHelper.
        if (v == startButton) {
            if ("alipay_donate".equals(currentShowClassName)) {
                ThemeHelper.openAlipayQr(getContext());
            } else if ("wechat_donate".equals(currentShowClassName) ||
                    "qq_donate".equals(currentShowClassName)) {

            } else if ("wechat_public".equals(currentShowClassName)) {

            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold views with the platform ids button1 and button2, or these lookups
        // return null and setting the listener throws.
        startButton = findViewById(android.R.id.button1);
        startButton.setOnClickListener(this);
        secondButton = findViewById(android.R.id.button2);
        secondButton.setOnClickListener(this);
        // List order fixes page order, so index 0 is alipay_donate.
        List<String> items = new ArrayList<>();
        items.add("alipay_donate");
        items.add("wechat_donate");
        items.add("qq_donate");
        // The initial label matches the first page, because onPageSelected runs only when the page
        // changes.
        startButton.setText(R.string.donate_button_start_alipay);
        viewPager = findViewById(R.id.viewPager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getContext(), items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        PageIndicatorS pageIndicator = findViewById(R.id.page_indicator);
        // The indicator gets one dot per adapter page, three here.
        pageIndicator.setup(viewPager.getAdapter().getCount(), 0xff534671);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageIndicator != null) {
                    // Adding the offset gives a fractional location, e.g. halfway from page 0 to 1
                    // gives 0.5.
                    pageIndicator.setLocation(position + positionOffset);
                }
            }

            @Override
            public void onPageSelected(int index) {
                // Relabels the start button from the newly selected page's title; a title that
                // matches no branch keeps the previous label.
                CharSequence clsName = viewPager.getAdapter().getPageTitle(index);
                if ("alipay_donate".equals(clsName)) {
                    startButton.setText(R.string.donate_button_start_alipay);
                } else if ("wechat_donate".equals(clsName) || "weixin_public".equals(clsName)) {
                    startButton.setText(R.string.donate_button_start_wechat);
                } else if ("qq_donate".equals(clsName)) {
                    startButton.setText(R.string.donate_button_start_qq);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scales neighbouring pages between defScale and full size and nudges them a few pixels toward
     * the centre.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private float defScale = 0.83f;

        @Override
        public void transformPage(View page, float position) {
            // Shifting by 0.15 makes a page reach full size when its raw position is 0.15, not 0.
            position = position - 0.15f;
            if (position <= 1) {
                // For example, raw 0 shifts to -0.15, so scale is 0.83 + 0.17 * 0.85 = 0.9745 and
                // the page moves right by 1.949 px; raw 1.15 shifts to 1, so scale is 0.83 and the
                // page moves left by 1.66 px.
                float scale = defScale + (1 - defScale) * (1 - Math.abs(position));
                page.setScaleX(scale);
                if (position > 0) {
                    page.setTranslationX(-scale * 2);
                } else if (position < 0 && position > -1) {
                    page.setTranslationX(scale * 2);
                }
                page.setScaleY(scale);
            } else {
                // Pages beyond shifted position 1 stay at the default size.
                page.setScaleX(defScale);
                page.setScaleY(defScale);
            }
        }
    }

    /**
     * Builds one image page per name and uses the name itself as the page title.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public Context context;
        public List<String> classList;
        public LayoutInflater inflater;

        public ImagePagerAdapter(Context context, List<String> classList) {
            this.context = context;
            this.classList = classList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view as its key, so the key and the view are the
            // same object.
            return view.equals(o);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return classList != null ? classList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return classList != null ? classList.get(position) : "";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is inflated without a parent and added to the container by hand below;
            // destroyItem removes it again.
            View view = inflater.inflate(R.layout.donate_item_view, null, false);
            ImageView imageView = view.findViewById(R.id.donate_item_image);
            CharSequence clsName = getPageTitle(position);
            // For example, alipay_donate becomes the asset name alipay_donate.jpg.
            String name = clsName + ".jpg";
            Log.d("", "bitmap = " + ThemeHelper.loadAssetBitmap(context, name));
            imageView.setImageBitmap(ThemeHelper.loadAssetBitmap(context, name));
            container.addView(view);
            return view;
        }
    }
}
