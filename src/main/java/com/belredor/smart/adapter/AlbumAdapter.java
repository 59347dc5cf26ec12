package com.belredor.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.util.Mp4ParserUtil;
import com.belredor.smart.util.PicassoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Album grid: each file with its name and picture. Pictures show through Picasso; a video shows
 * its first frame, taken once per file.
 */
public class AlbumAdapter extends ArrayAdapter<File> {

    private boolean video;
    private Map<File, Bitmap> frames = new HashMap<>();

    public AlbumAdapter(Context context, List<File> files, boolean video) {
        super(context, 0, files);
        this.video = video;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_album, parent, false);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        TextView tvName = view.findViewById(R.id.tvName);
        File file = getItem(position);
        tvName.setText(file.getName());
        if (video) {
            if (!frames.containsKey(file)) frames.put(file, Mp4ParserUtil.getFrameAtTime(file.getPath(), 0));
            ivImage.setImageBitmap(frames.get(file));
        } else {
            PicassoUtil.showFile(ivImage, file);
        }
        return view;
    }

    /**
     * Files in dir whose name ends in suffix (any case), newest first: by time modified, then by
     * name. Empty when the folder is missing or empty.
     */
    public static List<File> listFiles(String dir, final String suffix) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) return list;
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) list.add(file);
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        return list;
    }
}
