/*
 * Shows a tabbed pager holding one TrainCancelled_Fully page, passing it excpType as its
 * "excpType" argument and labelling its tab with tabTitle. onCreate wires the back image to the
 * normal back action, builds the pager, then links the tab layout and sets the first tab's icon. A
 * scroll listener swaps that icon between its white and plain versions as the pager moves.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import videomaker.livetrainstatus.R;

public class Traincancelled_pager extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    public ViewPager viewPager;
    ImageView back19;
    /**
     * Index 0 is the first tab's icon; the white version is used while the first page is in view.
     */
    private int[] tabIcons = {
            R.drawable.rail,
            R.drawable.rail
    };
    private int[] whiteTabIcons = {
            R.drawable.railwhite,
            R.drawable.railwhite

    };
    public static boolean fb_trainc_show;
    /**
     * The exception type that the page lists (EC: cancelled trains) and the page's tab title;
     * TrainRescheduled and TrainDiverted set their own.
     */
    String excpType = "EC", tabTitle = "Fully";
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traincancelled_pager);

        back19 = (ImageView) findViewById(R.id.back19);
        back19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the index of the leftmost page on screen: at 0 the first tab shows
                // its white icon, at 1 its plain icon.
                if(position == 0){
                    tabLayout.getTabAt(0).setIcon(whiteTabIcons[0]);
                }else if(position == 1){
                    tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linked after the adapter is set so setupWithViewPager builds tabs from the adapter's
        // titles; setupTabIcons must come after, since getTabAt(0) needs that tab to exist.
        tabLayout = (TabLayout) findViewById(R.id.indicator2);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    public void currentitem(){
        viewPager.setCurrentItem(2);
    }



    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        TrainCancelled_Fully page = new TrainCancelled_Fully();
        Bundle args = new Bundle();
        // The arguments are set before the fragment is added to the adapter and attached.
        args.putString("excpType", excpType);
        page.setArguments(args);
        adapter.addFragment(page, tabTitle);
        viewPager.setAdapter(adapter);


    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(whiteTabIcons[0]);



    }


    @Override
    public void onBackPressed() {

            super.onBackPressed();



    }

}
