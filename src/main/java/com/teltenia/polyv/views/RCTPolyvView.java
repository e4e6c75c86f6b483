/*
 * Combines a Polyv video player, its controller and a loading spinner into a single view; all
 * three are inflated from one layout inside the rl_polyv container. The constructor wires them
 * together and starts in portrait. setVid swaps the video on the UI thread, and setIsLand moves
 * the container in or out of this view and passes the orientation to the controller. onPause
 * records whether playback was running so that onResume restarts it only then, and the player is
 * destroyed when the view leaves the window.
 */
package com.teltenia.polyv.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teltenia.polyv.R;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;

/**
 * 类描述：视频播放自定义控件
 */
public class RCTPolyvView extends RelativeLayout {


    private PolyvVideoView video;
    private ProgressBar progress;
    private PolyvControllerView controller;
    /**
     * Set by onPause from the player's stop result and read by onResume; it is false until onPause
     * first runs.
     */
    private boolean isPlay;

    /**
     * Container for the inflated player views; setIsLand detaches it and re-adds it only in
     * portrait.
     */
    public ReactRelativeLayout rl_polyv;

    public RCTPolyvView(Context context) {
        this(context,null);
    }

    public RCTPolyvView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RCTPolyvView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.polyv_view,this);

        rl_polyv = (ReactRelativeLayout) findViewById(R.id.rl_polyv);
        video = (PolyvVideoView) findViewById(R.id.polyv_video);
        controller = (PolyvControllerView) findViewById(R.id.polyv_controller);
        progress = (ProgressBar) findViewById(R.id.loading_progress);

        initView();

        // Removes the container from where inflation placed it, adds it back as this view's own
        // child, and puts the controller in portrait mode.
        setIsLand(false);

    }


    private void initView() {


        //设置视频控制控件
        video.setMediaController(this.controller);
        //设置视频加载时的缓冲控件
        video.setPlayerBufferingIndicator(this.progress);
        video.setAutoContinue(false);
        video.setNeedGestureDetector(true);

        ((PolyvVideoViewListenerEvent) video).setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                controller.preparedView();
            }
        });
        video.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            //isLandscape 是否横屏
            @Override
            public void callback(boolean isLandscape, boolean isClickConfirm) {
                // Taps toggle the controller only while the player is in a playback state; before
                // that they are ignored.
                if (video.isInPlaybackState() && controller != null) {
                    if (controller.isShowing()) {
                        controller.hide();
                    } else {
                        controller.show();
                    }
                }
            }
        });
    }


    public void setVid(final String vid){

        if(TextUtils.isEmpty(vid)) return;

        // Posted so the reset and the new vid run on the UI thread after this call. The old video
        // is released and the controller and spinner are hidden before the new vid is set.
        post(new Runnable() {
            @Override
            public void run() {
                video.release();
                controller.hide();
                progress.setVisibility(GONE);
                video.setVid(vid);
            }
        });

    }

    public void setIsLand(boolean isLand){

        removeFromParent();
        // In landscape the container is left without a parent after this call.
        if(!isLand){
            addToReact();
        }
        controller.setIsLand(isLand);
        rl_polyv.requestLayout();

    }

    private void removeFromParent() {
        // rl_polyv may already be detached, when landscape is set twice.
        ViewGroup parent = (ViewGroup) rl_polyv.getParent();
        if (parent != null) {
            parent.removeView(rl_polyv);
        }
    }

    private void addToReact() {
        if(rl_polyv!= null){
            addView(rl_polyv);
        }
    }



    /**
     *	onActivityResume显示控件后调用
     */
    public void onResume() {
        if (isPlay) {
            video.onActivityResume();
        }
    }


    /**
     * 	onActivityPause隐藏控件前调用
     */
    public void onPause() {
        isPlay = video.onActivityStop();
    }


    /**
     * 	onActivityDestroy隐藏控件后调用
     */
    public void onDestroy() {
        try {
            video.destroy();
        }catch (Exception e){
            //防止销毁时异常，直接忽略
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }
}
