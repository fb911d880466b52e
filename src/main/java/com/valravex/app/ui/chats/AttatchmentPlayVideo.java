/*
 * A full-screen activity that plays a video URL with a media controller and then reports back to
 * its caller. The OK button returns RESULT_OK with the URL as the result data. The cancel button
 * returns RESULT_CANCELED. The URL arrives under one extra key and is saved under a different key.
 * onCreate reads whichever key applies and restarts playback every time the activity is created.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valravex.app.R;

public class AttatchmentPlayVideo extends Activity implements View.OnClickListener {

    private VideoView myVideo;
    private TextView cancelVideo;
    private TextView acceptVideo;

    private String urlVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chats_attatchment_play_video_layout);

        // The fullscreen flag is applied to the window after the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myVideo = (VideoView) findViewById(R.id.myvideoview);

        acceptVideo = (TextView) findViewById(R.id.okButton);
        acceptVideo.setOnClickListener(this);

        cancelVideo = (TextView) findViewById(R.id.cancelButton);
        cancelVideo.setOnClickListener(this);

        // On recreation the URL is restored from the saved state instead of the extra.
        if (savedInstanceState == null) {
            urlVideo = getIntent().getStringExtra("AttatchmentRecordVideo:url");
        } else {
            urlVideo = savedInstanceState.getString("AttatchmentPlayVideo:url");
        }

        playVideo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key only when savedInstanceState is non-null, so the URL survives a
        // rotation.
        outState.putString("AttatchmentPlayVideo:url", urlVideo);
    }

    private void playVideo() {
        myVideo.setVideoURI(Uri.parse(urlVideo));
        myVideo.setMediaController(new MediaController(this));
        myVideo.requestFocus();
        myVideo.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                Intent cancel = new Intent();
                // An empty intent is set, so the cancel result carries no data.
                setResult(Activity.RESULT_CANCELED, cancel);
                finish();
                break;
            case R.id.okButton:
                Intent accept = new Intent();
                // The caller gets back the URL it sent, readable with getData on the result
                // intent.
                accept.setData(Uri.parse(urlVideo));
                setResult(Activity.RESULT_OK, accept);
                finish();
                break;
        }
    }

}
