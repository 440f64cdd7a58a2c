package videomaker.livetrainstatus;

import android.os.Bundle;

import com.obdero.irctc.BaseActivity;

/**
 * The home grid (RailwayOptionGridView) under the action bar with the shared options menu.
 * fb_main_show stays true until SelectionTab's interstitial has been dismissed once.
 */
public class MainActivity extends BaseActivity {
    public static boolean fb_main_show = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
