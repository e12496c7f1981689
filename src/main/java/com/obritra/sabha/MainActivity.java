/*
 * Runs a tap counter with an animated bead background. Each completed touch on the swipe area
 * increments the counter, steps through four text images, plays a direction-specific frame
 * animation in the chosen colour, returns to a still frame after 700 ms, and plays a click sound
 * when sound is enabled. The colour and the sound setting persist in the default SharedPreferences
 * through one shared editor. The counter survives activity recreation through the instance state
 * bundle. A banner ad loads at startup, and an interstitial ad loads whenever the colour dialog is
 * opened.
 */
package com.obritra.sabha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
    RelativeLayout btnColor;
    RelativeLayout btnRestart;
    RelativeLayout btnSound;
    LinearLayout mesba7aLayout;
    View swipeLayout;
    float x1, x2;
    float y1, y2;
    TextView counterTxt;
    ImageView imgStr;
    FrameLayout soundBtnBackGround;
    AnimationDrawable frameAnimation;
    MediaPlayer soundRosary;
    float actVolume, maxVolume, volume;
    AudioManager audioManager;
    Handler handler, handlerAnim;
    Runnable runnable, animation, runnable2;
    SharedPreferences sharedPre;
    SharedPreferences.Editor editor;
    boolean soundOn = true;
    InterstitialAd interstitialAds;
    /**
     * Drawable resource names, resolved at runtime with getIdentifier and cycled in order by
     * currentIndex.
     */
    String[] doasResourceTxt = {"str1", "str2", "str3", "str4"};
    /**
     * -1 means no text image has been shown yet, so the first touch moves it to 0; Restart sets it
     * back to -1.
     */
    int currentIndex = -1;
    int counter = 0;
    /**
     * Must be one of the five keys handled by switchColor and animationColor; any other value
     * leaves the background unchanged.
     */
    String color = "red";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes the hardware volume keys to the music stream, the same stream whose volume
        // animationColor reads.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        swipeLayout = findViewById(R.id.swipeLayout);
        mesba7aLayout = findViewById(R.id.background);
        btnRestart = findViewById(R.id.btn_restart);
        btnColor = findViewById(R.id.btn_color);
        counterTxt = findViewById(R.id.txtcounter);
        soundBtnBackGround = findViewById(R.id.soundBtnBackGround);
        imgStr = findViewById(R.id.imgStr);
        btnSound = findViewById(R.id.btn_sound);
        sharedPre = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPre.edit();
        interstitialAds = new InterstitialAd(MainActivity.this);
        interstitialAds.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Saved settings are read before switchColor runs, so the stored colour appears on the
        // first frame; red and sound-on are the defaults.
        color = sharedPre.getString("color", "red");
        soundOn = sharedPre.getBoolean("soundOn", true);
        // A true value shows the btn_sound_off drawable and false shows btn_sound_on; the sound
        // button's handler keeps the same mapping.
        if (soundOn) {
            this.soundBtnBackGround.setBackgroundResource(R.drawable.btn_sound_off);
        } else {
            this.soundBtnBackGround.setBackgroundResource(R.drawable.btn_sound_on);
        }

        switchColor();
        // Reads whatever background is current as an AnimationDrawable and starts it; if the
        // background is not one, the cast throws and the exception is ignored.
        animation = new Runnable() {

            @Override
            public void run() {
                try {
                    frameAnimation = (AnimationDrawable) mesba7aLayout.getBackground();
                    frameAnimation.start();
                } catch (Exception e) {

                }
            }
        };

        swipeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                // Only DOWN and UP are handled; returning true consumes the gesture so that UP is
                // delivered to this listener.
                switch (touchevent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = touchevent.getX();
                        y1 = touchevent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Every completed touch counts, including a plain tap with no movement.
                        counter++;
                        counterTxt.setText(String.valueOf(counter));
                        imgStr.setVisibility(View.VISIBLE);
                        currentIndex++;

                        // Wraps around the four names: the fifth touch moves the index from 3 to
                        // 4, which resets it to 0.
                        if (currentIndex >= doasResourceTxt.length) {
                            currentIndex = 0;
                        }
                        int id = getResources().getIdentifier(doasResourceTxt[currentIndex], "drawable", getPackageName());
                        imgStr.setImageResource(id);

                        x2 = touchevent.getX();
                        y2 = touchevent.getY();
                        // Screen y grows downward, so y1 < y2 is a downward drag (isDown true);
                        // equal y values select neither branch, leaving the background alone while
                        // the count still rises.
                        if (y1 < y2) {
                            animationColor(color, true);

                        }
                        if (y1 > y2) {
                            animationColor(color, false);
                        }
                        break;
                }
                return true;
            }

        });
        btnColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh interstitial request goes out on every press; the listener shows the ad
                // as soon as it loads, independent of the dialog.
                AdRequest adRequestInter = new AdRequest.Builder().build();
                interstitialAds.loadAd(adRequestInter);

                interstitialAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAds.show();
                    }
                });
                final AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                dlg.setTitle("تغيير لون المسبحة");
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent and shown before the button listeners are attached;
                // each listener closes the same final dialog.
                View colorSelector = inflater.inflate(R.layout.color_selector, null, false);
                dlg.setCancelable(true);
                dlg.setView(colorSelector);
                final AlertDialog dialog = dlg.show();
                LinearLayout blue = colorSelector.findViewById(R.id.btnBlue);

                // Each colour button sets the field, writes it through the shared editor, commits
                // synchronously, redraws the still frame and closes the dialog.
                blue.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        color = "blue";
                        editor.putString("color", color);
                        switchColor();
                        editor.commit();
                        dialog.dismiss();
                    }
                });

                LinearLayout black = colorSelector.findViewById(R.id.btnBlack);
                black.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        color = "black";
                        editor.putString("color", color);
                        switchColor();
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                LinearLayout green = colorSelector.findViewById(R.id.btnGreen);
                green.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        color = "green";
                        editor.putString("color", color);
                        switchColor();
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                LinearLayout red = colorSelector.findViewById(R.id.btnRed);
                red.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        color = "red";
                        editor.putString("color", color);
                        editor.commit();
                        switchColor();
                        dialog.dismiss();
                    }
                });
                LinearLayout white = colorSelector.findViewById(R.id.btnWhite);
                white.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        color = "white";
                        editor.putString("color", color);
                        editor.commit();
                        switchColor();
                        dialog.dismiss();
                    }
                });
            }
        });
        // Clears the count and hides the text image; resetting the index means the next touch
        // shows the first image again.
        btnRestart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                counter = 0;
                counterTxt.setText(String.valueOf(counter));
                imgStr.setVisibility(View.INVISIBLE);
                currentIndex = -1;
            }
        });
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is committed at once, so the setting survives even if the activity is
                // killed right after.
                soundOn = !soundOn;
                editor.putBoolean("soundOn", soundOn);
                editor.commit();
                if (soundOn) {
                    soundBtnBackGround.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundBtnBackGround.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        // The banner ad is requested once per onCreate.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Sets the first or second frame set for the colour, posts the animation start, schedules a
     * return to the still frame after 700 ms, and plays the sound if enabled. Example: green with
     * an upward drag sets g2, and 700 ms later switchColor sets g1_01.
     */
    public void animationColor(String color, boolean isDown) {

        switch (color) {
            case "red":
                if (isDown) {
                    mesba7aLayout.setBackgroundResource(R.drawable.r1);
                } else {
                    mesba7aLayout.setBackgroundResource(R.drawable.r2);
                }
                break;
            case "blue":
                if (isDown) {
                    mesba7aLayout.setBackgroundResource(R.drawable.b1);
                } else {
                    mesba7aLayout.setBackgroundResource(R.drawable.b2);
                }
                break;
            case "black":
                if (isDown) {
                    mesba7aLayout.setBackgroundResource(R.drawable.blac1);
                } else {
                    mesba7aLayout.setBackgroundResource(R.drawable.blac2);
                }
                break;
            case "green":
                if (isDown) {
                    mesba7aLayout.setBackgroundResource(R.drawable.g1);
                } else {
                    mesba7aLayout.setBackgroundResource(R.drawable.g2);
                }
                break;
            case "white":
                if (isDown) {
                    mesba7aLayout.setBackgroundResource(R.drawable.w1);
                } else {
                    mesba7aLayout.setBackgroundResource(R.drawable.w2);
                }
                break;
        }
        // Posting defers the start until after the new background is attached, so the runnable
        // reads the drawable that was just set.
        mesba7aLayout.post(animation);

        // Created on the UI thread, so the delayed switchColor runs on the main looper and may
        // touch views.
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {

                switchColor();

            }
        };
        handler.postDelayed(runnable, 700);
        if (soundOn) {
            // The current stream volume is read on every touch, so changes made with the volume
            // keys apply to the next sound.
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A new player is created on every swipe, and only the latest one is kept in
            // soundRosary; that is the one onPause pauses. Each player is released when its sound
            // ends, and one left paused by onPause is released here.
            if (soundRosary != null && !soundRosary.isPlaying())
                soundRosary.release();
            // MediaPlayer.create returns an already prepared player, so start can follow without a
            // prepare call.
            soundRosary = MediaPlayer.create(MainActivity.this, R.raw.rosa);
            soundRosary.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears the field only if the finishing player is still the latest one, so a
                    // newer player's reference is not lost.
                    if (mp == soundRosary)
                        soundRosary = null;
                    mp.release();
                }
            });
            soundRosary.setVolume(volume, volume);
            soundRosary.start();
        }
    }

    /**
     * Shows the still frame for the current colour; it runs at startup, after a colour choice and
     * 700 ms after each animation.
     */
    public void switchColor() {
        switch (color) {
            case "red":
                mesba7aLayout.setBackgroundResource(R.drawable.r1_01);
                break;
            case "blue":
                mesba7aLayout.setBackgroundResource(R.drawable.b1_01);
                break;
            case "black":
                mesba7aLayout.setBackgroundResource(R.drawable.blac1_01);
                break;
            case "green":
                mesba7aLayout.setBackgroundResource(R.drawable.g1_01);
                break;
            case "white":
                mesba7aLayout.setBackgroundResource(R.drawable.w1_01);
                break;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework's super call restores view state before the counter text is set here.
        super.onRestoreInstanceState(savedInstanceState);

        // Read values from the "savedInstanceState"-object and put them in your
        // textview
        Integer counter = savedInstanceState.getInt("counter");
        if (counter != null) {
            // The local variable shadows the field, hence the explicit this; currentIndex is not
            // saved, so after recreation the count continues but the text image restarts from the
            // first.
            this.counter = counter;
            counterTxt.setText(String.valueOf(this.counter));
        }
    }

    @Override
    protected void onPause() {
        // Pauses only the most recent player; earlier players from rapid touches are not
        // referenced here.
        if (soundRosary != null && soundRosary.isPlaying())
            soundRosary.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the counter, matching what onRestoreInstanceState reads under the same key;
        // getInt returns 0 when the key is missing.
        outState.putInt("counter", counter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly, and the event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
