/*
 * Builds a grid of screenshots once the host activity exists. It lists the PNG files, hands them
 * to AlbumAdapter in picture mode, and on a tap passes the chosen file's path to
 * ImagePreviewActivity. The folder is read only in initView, so files saved later show only after
 * initView runs again.
 */
package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belredor.smart.R;
import com.belredor.smart.activity.ImagePreviewActivity;
import com.belredor.smart.adapter.AlbumAdapter;
import com.belredor.smart.util.SdUtil;

import java.io.File;
import java.util.List;

/**
 * Album tab of screenshots: the PNG files in the shot folder, newest first. A tap opens the
 * picture in ImagePreviewActivity.
 */
public class AlbumImageFragment extends Fragment {
    private View view;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album_image, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        gridView = view.findViewById(R.id.gridView);
        // The suffix must be lower case, because listFiles lowercases each name before matching:
        // "a.PNG" is found by ".png" but would be missed by ".PNG".
        final List<File> files = AlbumAdapter.listFiles(SdUtil.getShotPath(), ".png");
        gridView.setAdapter(new AlbumAdapter(getActivity(), files, false));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // files.get(position) lines up with the grid because the adapter was built on this
                // same list.
                ImagePreviewActivity.gotoActivity(getActivity(), files.get(position).getPath());
            }
        });
    }
}
