package com.zalroria.bluetooth.le.activites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.R;

import java.util.Locale;

/**
 * The main screen both links share: switches, schedule and settings as the pages of a ViewPager,
 * an all on / all off control and a microphone button. Subclasses give the pages and the link.
 */
public abstract class MainPagerActivity extends AppCompatActivity {
    private static final String[] TITLES = {"Switches", "Schedule", "Settings"};
    /**
     * Its result comes back through onActivityResult and is handed to the pages.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    ViewPager viewPager;
    ToggleButton btn_AllOnOff;
    Fragment[] pages;
    protected SharedPrefConstant Shf;
    protected DatabaseQueries Dq;

    /** The three pages, switches first, then schedule, then settings. */
    protected abstract Fragment[] createPages();

    /** Sends a command over the screen's link. */
    protected abstract void sendCommand(String command);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        Shf = new SharedPrefConstant(this);
        Dq = new DatabaseQueries(this);
        // Built once; the adapter returns these same instances, which currentPage() and result
        // forwarding rely on.
        pages = createPages();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter calls setMenuVisibility(true) on the page that comes on screen, which the
        // pages use to load their data.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // TITLES must follow createPages' order; a fourth page would run past its end.
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        btn_AllOnOff = (ToggleButton) findViewById(R.id.btn_AllOnOff);
        btn_AllOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped when onClick runs, so its new state is the one
                // requested.
                sendCommand(btn_AllOnOff.isChecked() ? "+SB:4009,1#" : "+SB:4009,0#");
            }
        });
        findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        // Called last because subclasses read Shf and Dq, set just above.
        SetTitle();
    }

    public abstract void SetTitle();

    /** Shows the state the board reports for all switches together. */
    protected void showAllOnOff(boolean state) {
        // setChecked fires no OnClickListener, so showing the board's state sends nothing back.
        btn_AllOnOff.setChecked(state);
    }

    /** The page on screen, which gets the board's frames. */
    protected Fragment currentPage() {
        // Valid only while the adapter serves pages in array order.
        return pages[viewPager.getCurrentItem()];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pages start the schedule editor and the recogniser from this activity, so their
        // results are handed on here.
        for (Fragment page : pages) {
            // Every page gets every result, so each must check the request code itself.
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            // The spoken words come back in onActivityResult under REQ_CODE_SPEECH_INPUT.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            // Shown when no speech recogniser is installed.
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }
}
