/*
 * Builds a grid of recorded videos once the host activity exists. It lists the MP4 files and hands
 * them to AlbumAdapter in video mode. No click listener is set, so tapping an item does nothing.
 */
package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belredor.smart.R;
import com.belredor.smart.adapter.AlbumAdapter;
import com.belredor.smart.util.SdUtil;

/**
 * Album tab of videos: the MP4 files in the video folder, newest first, each with its first
 * frame.
 */
public class AlbumVideoFragment extends Fragment {
    private View view;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album_video, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        gridView = view.findViewById(R.id.gridView);
        // The true flag makes AlbumAdapter fetch each file's frame at time 0 on first display and
        // keep it in its map, so scrolling back reuses it.
        gridView.setAdapter(new AlbumAdapter(getActivity(), AlbumAdapter.listFiles(SdUtil.getVideoPath(), ".mp4"), true));
    }
}
