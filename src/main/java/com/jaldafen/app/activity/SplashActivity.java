/*
 * Shows a full-screen splash image for about three seconds with a tappable countdown label, then
 * opens either the guide screen or the main screen. A background CountdownThread posts the seconds
 * left to timeHandler once per second. The handler updates skipText and, on reaching 0, calls
 * openNextPage. Tapping skipText interrupts the thread and opens the next page at once, while the
 * back key does nothing during the splash.
 */
package com.jaldafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.helper.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SplashActivity extends AppCompatActivity {

    private TextView skipText;
    protected Handler timeHandler;

    private Thread countdownThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView(), because requestWindowFeature throws once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏

        setContentView(R.layout.activity_splash);

        skipText = (TextView) findViewById(R.id.splash_toast_tv);

        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);

        String packageName = getResources().getString(R.string.packageName);
        // The image is swapped only for two specific package names read from resources; any other
        // value keeps the image given by the layout.
        if ("com.renvitec.app".equals(packageName)) {
            splashImage.setImageResource(R.drawable.splash_taojin);
        } else if ("com.wisetun.jinricaopan".equals(packageName)) {
            splashImage.setImageResource(R.drawable.splash_caopan);
        }



        // Created on the main thread, so handleMessage runs there and may touch skipText. msg.what
        // carries the seconds left: 2 and 1 set the label to "2s跳过" and "1s跳过", and 0 leaves the
        // splash.
        timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int time = msg.what;
                if (time > 0) {
                    skipText.setText(time + "s" + "跳过");
                } else {
                    //进行界面跳转
                    openNextPage();
                }
            }
        };

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Interrupting first ends the countdown loop, so the thread stops sending seconds
                // to timeHandler.
                countdownThread.interrupt();//中止子线程
                openNextPage();
            }
        });

        // Started only after timeHandler and the click listener exist, since the thread posts to
        // timeHandler and the listener interrupts countdownThread.
        countdownThread = new CountdownThread();
        countdownThread.start();

        /**
         * 友盟推送: 记录应用启动
         */
        PushAgent.getInstance(this).onAppStart();
    }
    /**
     * Without a call to super, back is swallowed, so the splash is left only by the countdown or a
     * tap on skipText.
     */
    @Override
    public void onBackPressed() {//屏蔽后退键

    }

    /**
     * The "guideVersionV1" flag defaults to true, so the first launch goes to GuideActivity and
     * clears the flag, and later launches go to MainActivity. finish() removes the splash from the
     * back stack.
     */
    private void openNextPage() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        boolean showGuide = preferenceStore.getBoolean("guideVersionV1", true);
        Intent intent = null;
        if(showGuide){
            preferenceStore.setBoolean("guideVersionV1", false);
            intent = new Intent(this, GuideActivity.class);
        }else{
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 倒计时子线程类, 完成倒计时任务
     */
    class CountdownThread extends Thread {

        /**
         * Cleared by interrupt(). The loop tests this flag because the InterruptedException from
         * sleep is caught, and counting would otherwise go on.
         */
        boolean running = true;

        @Override
        public void run() {
            // Counts 2, 1, 0, each sent after a one-second sleep, so the 0 that opens the next
            // page arrives about three seconds after start. The loop ends when the count reaches
            // -1.
            int time_count = 2;
            while (time_count >= 0 && running) {
                try {
                    sleep(1000);
                    Message msg = timeHandler.obtainMessage();
                    msg.what = time_count;
                    msg.sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time_count--;
            }
        }

        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }
    }

}
