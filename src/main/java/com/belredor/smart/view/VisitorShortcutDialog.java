/*
 * A bottom sheet offering five preset voice messages and a cancel button. Tapping a message closes
 * the sheet, shows a success toast and plays the matching raw audio resource through a single
 * MediaPlayer. That player is released when playback completes or before the next clip starts, so
 * two clips never overlap.
 */
package com.belredor.smart.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.ToastUtil;

public class VisitorShortcutDialog extends BottomDialog implements View.OnClickListener{
    private TextView tvAudio0;
    private TextView tvAudio1;
    private TextView tvAudio2;
    private TextView tvAudio3;
    private TextView tvAudio4;
    private TextView tvCancel;
    private View view;

    /**
     * Holds at most one player; it is null when nothing is playing.
     */
    private MediaPlayer mPlayer;

    public VisitorShortcutDialog(@NonNull Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_visitor_shortcut,null);
        initView();
        setView(view);
    }

    private void initView(){
        tvAudio0 = view.findViewById(R.id.tvAudio0);
        tvAudio1 = view.findViewById(R.id.tvAudio1);
        tvAudio2 = view.findViewById(R.id.tvAudio2);
        tvAudio3 = view.findViewById(R.id.tvAudio3);
        tvAudio4 = view.findViewById(R.id.tvAudio4);
        tvCancel = view.findViewById(R.id.tvCancel);

        tvAudio0.setOnClickListener(this);
        tvAudio1.setOnClickListener(this);
        tvAudio2.setOnClickListener(this);
        tvAudio3.setOnClickListener(this);
        tvAudio4.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvAudio0:{
                playAudio(R.raw.wating_jiu_dao_jia);
                break;
            }
            case R.id.tvAudio1:{
                playAudio(R.raw.wating_lai_kai_men);
                break;
            }
            case R.id.tvAudio2:{
                playAudio(R.raw.sorry_yu_nin_lian_xi);
                break;
            }
            case R.id.tvAudio3:{
                playAudio(R.raw.sorry_fang_men_kou);
                break;
            }
            case R.id.tvAudio4:{
                playAudio(R.raw.warning_li_kai);
                break;
            }
            case R.id.tvCancel:{
                dismiss();
                break;
            }
        }
    }

    private void playAudio(int resId){
        // The sheet is dismissed before playback, but the player is still held by this object and
        // keeps playing.
        dismiss();
        ToastUtil.showSuccess("语音播报成功");
        // Releasing any current player first stops a clip that is still playing when another is
        // chosen.
        playerRelease();
        mPlayer = MediaPlayer.create(getContext(), resId);
        mPlayer.start();
        // Releasing on completion frees the native player as soon as the clip ends instead of
        // holding it until the next tap.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playerRelease();
            }
        });
    }

    /**
     * Nulling the field after release makes repeated calls no-ops, which matters because both
     * playAudio and the completion listener call this.
     */
    private void playerRelease(){
        if (mPlayer != null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
