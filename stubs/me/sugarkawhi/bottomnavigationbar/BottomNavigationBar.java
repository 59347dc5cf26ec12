// A stand-in for the me.sugarkawhi.bottomnavigationbar library (not served): not the real thing.
package me.sugarkawhi.bottomnavigationbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of items (icon above text). The current item shows its selected icon.
 */
public class BottomNavigationBar extends LinearLayout {

    public interface IBnbItemSelectListener {
        void onBnbItemSelect(int position);
    }

    private List<BottomNavigationEntity> entities = new ArrayList<>();
    private IBnbItemSelectListener listener;
    private int currentPosition = -1;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setEntities(List<BottomNavigationEntity> entities) {
        this.entities = entities;
        removeAllViews();
        for (int i = 0; i < entities.size(); i++) {
            final int position = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(entities.get(i).getText());
            item.addView(icon);
            item.addView(text);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        currentPosition = -1;
        showSelection();
    }

    public void setBnbItemSelectListener(IBnbItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item and tells the listener.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        showSelection();
        if (listener != null) {
            listener.onBnbItemSelect(position);
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout item = (LinearLayout) getChildAt(i);
            BottomNavigationEntity entity = entities.get(i);
            boolean selected = i == currentPosition;
            item.setSelected(selected);
            ((ImageView) item.getChildAt(0)).setImageResource(selected ? entity.getSelectedIcon() : entity.getIcon());
            ((TextView) item.getChildAt(1)).setTextColor(selected ? Color.BLACK : Color.GRAY);
        }
    }
}
