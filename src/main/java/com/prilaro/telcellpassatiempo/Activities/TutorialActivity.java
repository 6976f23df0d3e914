/*
 * Shows a swipeable two-image tutorial with a page indicator kept in step with the pager. Arrow
 * buttons move one page within bounds. The close button and the back key open MainActivity, while
 * the tutorial button opens HelpActivity with the "tutorial" extra. Each way out finishes this
 * activity, so it does not stay on the back stack.
 */
package com.prilaro.telcellpassatiempo.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.CallManager;

public class TutorialActivity extends BaseActivity {

    @Override
    protected void showFragment(Fragment fragment, String TAG) {
        // Do nothing
    }

    /**
     * Back is redirected to the main screen instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        openMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        final PageIndicatorView indicator = (PageIndicatorView) findViewById(R.id.indicator_view);
        indicator.setAnimationType(AnimationType.DROP);
        final ViewPager vp = (ViewPager) findViewById(R.id.container);
        // The indicator follows page selection, so swipes and arrow taps both update it.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignore
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Ignore
            }
        });
        vp.setAdapter(new OnboardingPagerAdapter(this));

        findViewById(R.id.tutorial_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpTutorial();
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMain();
            }
        });

        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page newIndex is -1 and the tap is ignored.
                int newIndex = vp.getCurrentItem() - 1;
                if (newIndex < 0)
                    return;
                vp.setCurrentItem(newIndex);
            }
        });

        findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int newIndex = vp.getCurrentItem() + 1;
                // With two images, a tap on page 1 gives newIndex 2, which is not less than the
                // count of 2, so it is ignored.
                if (newIndex >= vp.getAdapter().getCount())
                    return;
                vp.setCurrentItem(newIndex);
            }
        });
    }

    private void openMain() {
        openActivityAndFinish(MainActivity.class, null);
    }

    private void openHelpTutorial() {
        openActivityAndFinish(HelpActivity.class, "tutorial");
    }

    /**
     * finish runs after the next activity is started, so the tutorial is removed from the back
     * stack.
     */
    private void openActivityAndFinish(Class activity, String extra) {
        CallManager.getInstance().startActivity(this, activity, extra);
        finish();
    }

    /**
     * Builds one ImageView per page from a layout and chooses its picture by position from
     * tutorialImages.
     */
    private class OnboardingPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;

        @DrawableRes
        private int[] tutorialImages = new int[] {
                    R.drawable.tutorial_saldo,
                    R.drawable.tutorial_roda
        };

        public OnboardingPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Returning more than the array length would throw in instantiateItem.
            return tutorialImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false so inflate returns the ImageView itself; it is then added to
            // the container explicitly.
            ImageView imageView = (ImageView) inflater.inflate(R.layout.tutorial_pager_item, container, false);
            imageView.setImageResource(tutorialImages[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned for this page.
            container.removeView((ImageView) object);
        }
    }
}
