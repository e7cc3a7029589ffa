/*
 * Hosts the catalogue: a ViewPager of pageCount CatelogFragment pages, each built for a 1-based
 * page number, with previous, next and page-picker buttons kept in step with the pager. The shared
 * currentPage field is changed by the button handlers and by onPageSelected, which recomputes both
 * buttons' enabled state from the final position. The activity also toggles night mode in Commons,
 * and reloads the reading settings from the "config" preferences on each resume. It intercepts
 * back to ask before exiting or to open the app's store page.
 */
package org.vv.children.sleeping.story;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.vv.business.GDTBanner;

public class MainActivity extends FragmentActivity {

    /**
     * Fallbacks for the text_size and text_line preferences read in onResume when no value is
     * saved.
     */
    private static final float TEXT_SIZE_DEFAULT = 20f;
    private static final float TEXT_LINE_DEFAULT = 1.4f;

    // 当前是否已联网
    boolean networkState = false;

    LinearLayout llMoon;
    Button btnSetting, btnDay, btnFavorite, btnPrevious, btnNext, btnNavPage;

    ViewPager viewPager;
    /**
     * Zero-based index of the shown page and the page count; the pager adapter maps index i to
     * data page i + 1, so data pages 1 to 16 are shown.
     */
    int currentPage = 0, pageCount = 16;

    private Typeface mFace;

    /**
     * Display density used by px to convert dp to pixels.
     */
    float scale;

    /**
     * Pages currently created by the state adapter, keyed by position; getItem adds entries and
     * destroyItem removes them.
     */
    SparseArray<CatelogFragment> mPageReferenceMap = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catelog);

        mFace = Typeface.createFromAsset(getAssets(), "fonts/hksnt.ttf");
        ((TextView) findViewById(R.id.tv_app_title)).setTypeface(mFace);

        scale = getResources().getDisplayMetrics().density;

        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        // The favorites button starts hidden, though its click listener is still attached below.
        btnFavorite.setVisibility(View.GONE);

        btnSetting = (Button) findViewById(R.id.btn_settings);
        btnSetting.setOnClickListener((v) -> {
            Intent intent = new Intent(MainActivity.this,
                    SettingsActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.view_move_left_show,
                    R.anim.view_move_left_hide);
        });

        btnPrevious = (Button) findViewById(R.id.btn_previous_page);
        btnNext = (Button) findViewById(R.id.btn_next_page);
        btnNavPage = (Button) findViewById(R.id.btn_nav_page);

        btnPrevious.setTypeface(mFace);
        btnNext.setTypeface(mFace);
        btnNavPage.setTypeface(mFace);
        // The activity starts on page 0, so there is no previous page.
        btnPrevious.setEnabled(false);

        btnFavorite.setOnClickListener((v) -> {
            Intent intent = new Intent(MainActivity.this,
                    FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.view_move_left_show,
                    R.anim.view_move_left_hide);
        });

        btnNavPage.setOnClickListener((v) -> {
            View view = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.page_selector, null);

            final TextView tvPage = (TextView) view.findViewById(R.id.tv_page);
            // Labels are 1-based while the seek bar works on 0-based indexes; e.g. progress 5
            // shows "6".
            tvPage.setText((currentPage + 1) + "");

            final SeekBar bar = (SeekBar) view.findViewById(R.id.skb_page);
            bar.setProgress(currentPage);
            // The seek bar range is 0 to pageCount - 1, i.e. pager indexes 0 to 15.
            bar.setMax(pageCount - 1);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    tvPage.setText(progress + 1 + "");
                }
            });
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("请拖动选择页码").setView(view)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the OK button applies the choice; the pager's onPageSelected
                            // then updates the label and button states.
                            currentPage = bar.getProgress();
                            viewPager.setCurrentItem(currentPage, true);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            }).show();
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // setCurrentItem also triggers onPageSelected, which re-derives both buttons'
                // enabled state.
                currentPage--;
                if (currentPage <= 0) {
                    btnPrevious.setEnabled(false);
                }
                btnNext.setEnabled(true);
                viewPager.setCurrentItem(currentPage, true);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // onPageSelected, fired by the move below, disables next once the last index
                // (pageCount - 1) is shown.
                currentPage++;
                if (currentPage > pageCount) {
                    btnNext.setEnabled(false);
                }
                btnPrevious.setEnabled(true);
                viewPager.setCurrentItem(currentPage, true);

            }
        });

        llMoon = (LinearLayout) findViewById(R.id.ll_moon);

        btnDay = (Button) findViewById(R.id.btn_day);
        btnDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the shared night flag in Commons and shows or hides the moon overlay;
                // onResume re-applies the same flag when this screen returns.
                if (Commons.isNight) {
                    llMoon.setVisibility(View.GONE);
                    Commons.isNight = false;
                    btnDay.setBackgroundResource(R.drawable.btn_sun);
                } else {
                    llMoon.setVisibility(View.VISIBLE);
                    Commons.isNight = true;
                    btnDay.setBackgroundResource(R.drawable.btn_moon);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Runs for swipes and programmatic moves alike; e.g. position 15 of 16
                        // shows "16 / 16", enables previous and disables next.
                        currentPage = position;

                        btnNavPage.setText(currentPage + 1 + " / " + pageCount);
                        if (currentPage > 0) {
                            btnPrevious.setEnabled(true);
                        } else {
                            btnPrevious.setEnabled(false);
                        }

                        if (currentPage < pageCount - 1) {
                            btnNext.setEnabled(true);
                        } else {
                            btnNext.setEnabled(false);
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        // Pages are managed by this activity's fragment manager; the state adapter may destroy
        // off-screen pages and keep their saved state.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage, false);
        // The label for the initial page is set directly here.
        btnNavPage.setText(currentPage + 1 + " / " + pageCount);

        // 插入Banner广告
        new GDTBanner(this);
    }

    /**
     * Exit confirmation with three choices: exit finishes the activity, support opens the app's
     * store listing through a market: URI, and cancel only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_exit);
        builder.setMessage(R.string.dlg_exit_tip);
        builder.setPositiveButton(R.string.dlg_exit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                });
        builder.setNeutralButton(R.string.dlg_support,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳转到应用市场
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="
                                + MainActivity.this.getPackageName()));
                        // If no app handles the market URI, the exception is swallowed and nothing
                        // opens.
                        try {
                            MainActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                        }
                    }
                });
        builder.setNegativeButton(R.string.dlg_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press opens the dialog; repeat events from a held key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int px(int dipValue) {
        // Rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        // Re-syncs the overlay and button with the shared flag, which another screen may have
        // changed.
        if (Commons.isNight) {
            llMoon.setVisibility(View.VISIBLE);
            btnDay.setBackgroundResource(R.drawable.btn_moon);
        } else {
            llMoon.setVisibility(View.GONE);
            btnDay.setBackgroundResource(R.drawable.btn_sun);
        }

        // Both values are read again on every resume, so values saved under these keys elsewhere
        // take effect on return.
        Commons.textSize = getSharedPreferences("config", Context.MODE_PRIVATE)
                .getFloat("text_size", TEXT_SIZE_DEFAULT);

        Commons.textLine = getSharedPreferences("config", Context.MODE_PRIVATE)
                .getFloat("text_line", TEXT_LINE_DEFAULT);

        super.onResume();
    }

    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Pager index 0 maps to data page 1, the number CatelogFragment uses to choose its XML
            // resource.
            CatelogFragment frag = CatelogFragment.newInstance(position + 1);
            mPageReferenceMap.put(position, frag);
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the reference before the base class drops the fragment, so the map holds
            // only created pages.
            mPageReferenceMap.remove(position);
            super.destroyItem(container, position, object);
        }

        public CatelogFragment getCurrentFragment(int position) {
            // Returns null for a position whose page is not currently created.
            return mPageReferenceMap.get(position);
        }
    }
}
