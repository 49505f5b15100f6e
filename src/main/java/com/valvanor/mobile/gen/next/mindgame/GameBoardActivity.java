/*
 * Runs a timed memory round on six image views. onCreate shows six drawables in shuffled order,
 * and onResume starts a 100-second timer whose once-a-second ticks drive the round. On the fourth
 * tick every card slides toward the screen centre, and on the seventh they fade out and hide. On
 * the eighth they get a new shuffled set and slide back to their slots, and on the eleventh the
 * back button appears. The tick counter nCount is shared state that onResume never resets, so the
 * sequence plays once per activity instance; timer end or onStop releases any player started by
 * playFile.
 */
package com.valvanor.mobile.gen.next.mindgame;

import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameBoardActivity extends NGMCBaseActivity {
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView image4;
    ImageView image5;
    ImageView image6;

    ArrayList<Point> mPositions = new ArrayList<>();
    /**
     * Counts timer ticks across every timer this activity starts; the tick handler compares it
     * against 4, 7, 8 and 11 to step the round.
     */
    int nCount = 0;

    // MediaPlayer
    MediaPlayer mediaPlayer;

    // Timer
    CountDownTimer task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_board);

        this.mPositions.add(new Point(63, 413));
        this.mPositions.add(new Point(508, 413));
        this.mPositions.add(new Point(950, 413));
        this.mPositions.add(new Point(63, 1342));
        this.mPositions.add(new Point(508, 1342));
        this.mPositions.add(new Point(946, 1342));

        this.image1 = findViewById(R.id.imageView1);
        this.image2 = findViewById(R.id.imageView2);
        this.image3 = findViewById(R.id.imageView3);
        this.image4 = findViewById(R.id.imageView4);
        this.image5 = findViewById(R.id.imageView5);
        this.image6 = findViewById(R.id.imageView6);

        // Randomly Pick the Six Elements from the Array
        int[] cards = new int[] {
                R.drawable.d13, R.drawable.c11, R.drawable.s13,
                R.drawable.h12, R.drawable.c12, R.drawable.h11
        };
        // Copying the ids into a list lets Collections.shuffle permute them, and get(0) to get(5)
        // then give each of the six views a distinct drawable.
        List<Integer> randomCards = new ArrayList<>();


        for(int i = 0 ; i < cards.length ; i++) {
            randomCards.add(cards[i]);
        }
        Collections.shuffle(randomCards);

        // Pick up the images
        this.image1.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), randomCards.get(0)));
        this.image2.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), randomCards.get(1)));
        this.image3.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), randomCards.get(2)));
        this.image4.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), randomCards.get(3)));
        this.image5.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), randomCards.get(4)));
        this.image6.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), randomCards.get(5)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pause without a stop leaves the last timer running; cancel it so only one ticks.
        if(task != null) {
            task.cancel();
        }
        // Param totalTimeInMillis : count Down time
        task = new CountDownTimer(100* 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // CountDownTimer calls onTick on the main thread about every 1000 ms, so this
                // counts elapsed seconds, and each step below fires on exactly one tick value.
                nCount++;

                if(4 == nCount) {
                    // Each view gets its own 3-second translation toward the centre, so all six
                    // converge while the next ticks pass.
                    moveViewToScreenCenter(GameBoardActivity.this.image1);
                    moveViewToScreenCenter(GameBoardActivity.this.image2);
                    moveViewToScreenCenter(GameBoardActivity.this.image3);
                    moveViewToScreenCenter(GameBoardActivity.this.image4);
                    moveViewToScreenCenter(GameBoardActivity.this.image5);
                    moveViewToScreenCenter(GameBoardActivity.this.image6);
                }

                if(7 == nCount) {
                    // The 100 ms fade ends with each view set to GONE, so the cards stay hidden
                    // until tick 8 shows them again.
                    fadeOutAndHideImage(image1);
                    fadeOutAndHideImage(image2);
                    fadeOutAndHideImage(image3);
                    fadeOutAndHideImage(image4);
                    fadeOutAndHideImage(image5);
                    fadeOutAndHideImage(image6);
                }

                if(8 == nCount) {
                    // A second, different set of six drawable ids is shuffled the same way for the
                    // return slide.
                    int[] cards = new int[] {
                            R.drawable.h13, R.drawable.s11, R.drawable.c13,
                            R.drawable.d12, R.drawable.s12, R.drawable.d11
                    };

                    List<Integer> randomCards = new ArrayList<>();
                    for(int i = 0 ; i < cards.length ; i++) {
                        randomCards.add(cards[i]);
                    }
                    Collections.shuffle(randomCards);

                    // Pick up the images
                    GameBoardActivity.this.image1.setImageBitmap(BitmapFactory.decodeResource(GameBoardActivity.this.getResources(), randomCards.get(0)));
                    GameBoardActivity.this.image2.setImageBitmap(BitmapFactory.decodeResource(GameBoardActivity.this.getResources(), randomCards.get(1)));
                    GameBoardActivity.this.image3.setImageBitmap(BitmapFactory.decodeResource(GameBoardActivity.this.getResources(), randomCards.get(2)));
                    GameBoardActivity.this.image4.setImageBitmap(BitmapFactory.decodeResource(GameBoardActivity.this.getResources(), randomCards.get(3)));
                    GameBoardActivity.this.image5.setImageBitmap(BitmapFactory.decodeResource(GameBoardActivity.this.getResources(), randomCards.get(4)));
                    // The sixth slot always gets the empty drawable, so only the first five of the
                    // six shuffled ids are shown in this step.
                    GameBoardActivity.this.image6.setImageBitmap(BitmapFactory.decodeResource(GameBoardActivity.this.getResources(), R.drawable.empty));

                    // Show the Images and Move to Cards last positions
                    fadeInAndShowImage(image1);
                    fadeInAndShowImage(image2);
                    fadeInAndShowImage(image3);
                    fadeInAndShowImage(image4);
                    fadeInAndShowImage(image5);
                    fadeInAndShowImage(image6);

                    // Each view starts drawn at the centre and slides back to its own layout slot
                    // over 3 seconds.
                    moveViewFromScreenCenter(image1, 0);
                    moveViewFromScreenCenter(image2, 1);
                    moveViewFromScreenCenter(image3, 2);
                    moveViewFromScreenCenter(image4, 3);
                    moveViewFromScreenCenter(image5, 4);
                    moveViewFromScreenCenter(image6, 5);

                }

                // Three ticks after the return slide starts, the back button becomes visible.
                if(GameBoardActivity.this.nCount == 11) {
                    Button button = findViewById(R.id.back_button);
                    button.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFinish() {
                // The null check covers the case where playFile never ran; after release, finish
                // ends the screen once the 100 seconds run out.
                if(mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Game Over
                finish();
            }
        }.start();

        // Tags the event and uploads on every resume, not only the first.
        Localytics.tagEvent("Tried", null);
        Localytics.upload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops ticks while the screen is hidden; onResume starts a new timer, but
        // nCount keeps its value, so the animation steps do not repeat.
        task.cancel();
        if(mediaPlayer != null) {
            // Stop, reset, release, then null, so the null checks in playFile and onFinish see
            // that no player is held.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Plays the asset named fileName plus ".wav" once at full volume, first releasing any earlier
     * player so at most one is held. The descriptor is closed right after setDataSource, and
     * prepare blocks until the player is ready. Any exception, such as a missing asset, is printed
     * and swallowed, leaving mediaPlayer set to the newly built player.
     */
    public void playFile(String fileName) {
        try {
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = this.getAssets().openFd(fileName + ".wav");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fades the view from opaque to transparent over 100 ms on an accelerating curve. Only the end
     * callback acts, setting GONE so the view stays hidden instead of snapping back to full
     * opacity when the animation clears.
     */
    private void fadeOutAndHideImage(final ImageView img)
    {
        Animation fadeOut = new AlphaAnimation(1, 0);  // 1 to 0 fades out

        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(100);

        // set animation listener
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }
        });

        img.startAnimation(fadeOut);
    }

    /**
     * Makes the view visible at once, with no animation, undoing the GONE set by
     * fadeOutAndHideImage.
     */
    private void fadeInAndShowImage(final ImageView img)
    {

        img.setVisibility(View.VISIBLE);
    }


    /**
     * Slides the view over 3 seconds from its laid-out position to a point that centres it on the
     * display.
     */
    private void moveViewToScreenCenter(View view)
    {
        RelativeLayout root = findViewById( R.id.root_layout );
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics( dm );
        // Display height minus the root's measured height gives the space above the root, which is
        // taken off the vertical target.
        int statusBarOffset = dm.heightPixels - root.getMeasuredHeight();

        int originalPos[] = new int[2];
        view.getLocationOnScreen( originalPos );

        int xDest = dm.widthPixels/2;
        xDest -= (view.getMeasuredWidth()/2);
        // Example: a 1080x1920 display, a root measured 1845 tall (offset 75) and a 300x400 view
        // give xDest 540-150=390 and yDest 960-200-75=685, so a view at (63, 413) moves by (327,
        // 272).
        int yDest = dm.heightPixels/2 - (view.getMeasuredHeight()/2) - statusBarOffset;

        Log.d("POSITION", "originalPos: " + originalPos[0] + "," + originalPos[1]);

        TranslateAnimation anim = new TranslateAnimation( 0, xDest - originalPos[0] , 0, yDest - originalPos[1] );
        anim.setDuration(3000);
        // Fill-after only affects drawing, so the view's layout position and getLocationOnScreen
        // stay unchanged, which lets moveViewFromScreenCenter compute the same offset.
        anim.setFillAfter( true );
        view.startAnimation(anim);
    }

    /**
     * Mirrors moveViewToScreenCenter: it computes the same centre offset and animates from it back
     * to zero, so the view ends at its own layout slot.
     */
    private void moveViewFromScreenCenter(View view, int index)
    {
        RelativeLayout root = findViewById( R.id.root_layout );
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics( dm );
        int statusBarOffset = dm.heightPixels - root.getMeasuredHeight();

        int originalPos[] = new int[2];
        view.getLocationOnScreen( originalPos );

        int xDest = dm.widthPixels/2;
        xDest -= (view.getMeasuredWidth()/2);
        int yDest = dm.heightPixels/2 - (view.getMeasuredHeight()/2) - statusBarOffset;

        Log.d("POSITION", "originalPos: " + originalPos[0] + "," + originalPos[1]);


        TranslateAnimation anim = new TranslateAnimation( xDest - originalPos[0], 0,  yDest - originalPos[1], 0 );
        anim.setDuration(3000);
        anim.setFillAfter( true );
        view.startAnimation(anim);
    }

    /**
     * Finishes the activity; onStop then cancels the timer and releases the player.
     */
    public void onBackClick(View v) {
        this.finish();
    }
}
