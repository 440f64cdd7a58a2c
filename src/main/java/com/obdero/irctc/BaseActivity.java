/*
 * Supplies a shared options menu for activities that extend it: a share action and an
 * always-visible overflow submenu with five entries. onCreateOptionsMenu builds the menu and gives
 * the entries ids 1 to 5. onOptionsItemSelected maps those same ids to store pages, an about
 * dialog, a feedback email and the policy page, and passes any other id to the superclass. The Up
 * button closes the activity.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import videomaker.livetrainstatus.R;

public class BaseActivity extends AppCompatActivity {
    protected ListFragment mFrag;

    /**
     * Held in a static final field so it is a compile-time constant, which it must be to serve as
     * a case label in onOptionsItemSelected.
     */
    static final int home = android.R.id.home;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }
     @Override
	public boolean onCreateOptionsMenu(Menu menu) {
         // The share provider item has to come from this inflated menu resource, because the
         // lookup below finds it by id.
         getMenuInflater().inflate(R.menu.share_action_provider, menu);

         // Locate MenuItem with ShareActionProvider
         MenuItem item = menu.findItem(R.id.menu_item_share_action_provider_action_bar);

         // Fetch and store ShareActionProvider
         ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

         // The share intent is attached only here, when the menu is created, so its text stays
         // fixed for the life of the menu.
         mShareActionProvider.setShareIntent(createShareIntent());


         // The submenu gets an empty title. Its own item shows as an icon in the bar, and the five
         // entries added below appear when it is tapped.
         SubMenu overflow = menu.addSubMenu("");
         // The numeric ids 1 to 5 given here are the case labels in onOptionsItemSelected, so the
         // two places must stay in step.
         overflow.add(Menu.NONE, 1, Menu.NONE, "More Apps");

         overflow.add(Menu.NONE, 2, Menu.NONE, "Rate us");
         overflow.add(Menu.NONE, 3, Menu.NONE, "about us").setIcon(R.drawable.about);
         overflow.add(Menu.NONE, 4, Menu.NONE, "Feedback").setIcon(R.drawable.feedback);
         overflow.add(Menu.NONE, 5, Menu.NONE, "Privacy Policy").setIcon(R.drawable.privacy);
         MenuItem subMenuItem = overflow.getItem();
         subMenuItem.setIcon(R.drawable.menu);
         subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
         return true;
    }

     @Override
	public boolean onOptionsItemSelected(MenuItem item) {
     	
        // Ids not matched here, including the share item, go to the superclass call at the end.
        switch (item.getItemId()) {
			case 1:
			{
				Intent gotoMore=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));

				startActivity(gotoMore);
				return true;
			}
			case 2:			{
				// The store page is built from this app's own package name, so it follows whatever
				// package the build uses.
				Intent gotoRateUs=new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
				startActivity(gotoRateUs);
				return true;
			}
			case 3:
			{

				new AlertDialog.Builder(this)
				.setTitle("About Us")
				.setMessage("Railways is designed to give all our users latest and fastest Railway INFO , PNR status , REAL TIME Location , and all updates\n\nWe would love to hear from you about our app feedback.Please write to us at feedback@support.example ")
				.create()
				.show();
				return true;
			}
			case 4:
			{

				// The message/rfc822 type narrows the chooser to apps that handle email. If
				// nothing can take it, the launch throws ActivityNotFoundException and a toast is
				// shown instead.
				Intent gotoFeedback=new Intent(Intent.ACTION_SEND);
				gotoFeedback.setType("message/rfc822");
				gotoFeedback.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });

				gotoFeedback.putExtra(Intent.EXTRA_SUBJECT, "Railways Feedback");
				gotoFeedback.putExtra(Intent.EXTRA_TEXT, "");
				gotoFeedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(Intent.createChooser(gotoFeedback, "Send mail..."));
				} 
				catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					return true;
				}	

				return true;
			}
			case 5:
			{
				Intent gotoPrivacyPolicy=new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebasestorage.googleapis.com/v0/b/example-bucket.appspot.com/o/policy.html?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
				startActivity(gotoPrivacyPolicy);
				return true;
			}
               // The Up button in the action bar just finishes this activity rather than
               // navigating to a parent screen.
               case home: {
                   finish();
                   return true;
               }
        }

        return super.onOptionsItemSelected(item);
    }

     private Intent createShareIntent() {
         // Builds a plain-text share whose body names a fixed package id rather than the one from
         // getPackageName().
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FC SCORE App");
         shareIntent.putExtra(Intent.EXTRA_TEXT ,  "Railways is designed to give all our users latest and fastest Railway INFO , PNR status , REAL TIME Location , and all updates" +"\n\n  download from  http://play.google.com/store/apps/details?id=" + "com.indian.railway.live.train.running.pnr.status.enquiry");
         shareIntent.setType("text/plain");
         return shareIntent;
     }
}
