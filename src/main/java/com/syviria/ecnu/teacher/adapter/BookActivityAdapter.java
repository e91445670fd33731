/*
 * Backs a grid of a book's actions, one cell per item, each showing the item's show ID and an icon
 * chosen by action type. The last tapped cell gets green text and the "press" version of its icon.
 * A tap is ignored if it comes within 400 ms of the last accepted tap on any cell. Otherwise it
 * passes the item to the show or play method of the hosting MXRARActivity that matches its action
 * type. It then stores the tapped position and calls notifyDataSetChanged, so every visible cell
 * is redrawn with the new highlight. The list is kept by reference, so changes the caller makes to
 * it show up in getCount and in later redraws.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.model.Audio;
import com.syviria.ecnu.teacher.model.BaseAction;
import com.syviria.ecnu.teacher.model.Image2D;
import com.syviria.ecnu.teacher.model.Office;
import com.syviria.ecnu.teacher.model.Video2D;
import com.syviria.ecnu.teacher.model.Website;

import java.util.List;

public class BookActivityAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<BaseAction> mActivityList = null;
    /**
     * Time in milliseconds of the last accepted tap. All item listeners share it, so the 400 ms
     * window spans the whole grid, not a single cell.
     */
    private long mCurrentTime = 0l;
    /**
     * Position of the last tapped item. It starts at -1, which matches no position, so nothing is
     * highlighted until the first tap.
     */
    private int mCurrentPosition = -1;

    public BookActivityAdapter(Context context, List<BaseAction> list) {
        mContext = context;
        mActivityList = list;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null here, even though getView checks for
        // null.
        return mActivityList.size();
    }

    @Override
    public BaseAction getItem(int position) {
        // Returns null rather than throwing for positions at or past the end. Negative positions
        // still reach List.get.
        return position >= mActivityList.size() ? null : mActivityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_book_activity_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_activity);
            viewHolder.mActivityName = (TextView) convertView.findViewById(R.id.tv_activity_name);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A position beyond the list returns the view as it is, which may still show content from
        // an earlier binding.
        if (mActivityList == null || mActivityList.size() <= position) {
            return convertView;
        }

        final BaseAction activityNameItem = mActivityList.get(position);

        if (activityNameItem == null) {
            return convertView;
        }

        viewHolder.mActivityName.setText(activityNameItem.getShowID());

        // Both branches set a colour because a recycled view keeps the colour from its previous
        // item.
        if (mCurrentPosition == position) {
            viewHolder.mActivityName.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            viewHolder.mActivityName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Action types without a case here, and Office items that are not WORD, PDF or PPT, leave
        // whatever icon background the recycled view already had.
        switch (activityNameItem.getActionType()) {
            case DE_ACTION_ACTIVITY_IMAGE:
                if (mCurrentPosition == position) {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_image_press);
                } else {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_image);
                }
                break;
            case DE_ACTION_ACTIVITY_VIDEO:
                if (mCurrentPosition == position) {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_video_press);
                } else {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_video);
                }
                break;
            case DE_ACTION_ACTIVITY_AUDIO:
                if (mCurrentPosition == position) {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_audio_press);
                } else {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_audio);
                }
                break;
            case DE_ACTION_ACTIVITY_OFFICE:
                // WORD and PDF share the "w" icon, and PPT uses the "p" icon. The instanceof check
                // skips items typed as office that are not Office objects.
                if (activityNameItem instanceof Office) {
                    switch (((Office) activityNameItem).getOfficeType()) {
                        case WORD:
                        case PDF:
                            if (mCurrentPosition == position) {
                                viewHolder.mIcon.setBackgroundResource(R.drawable.icon_office_w_press);
                            } else {
                                viewHolder.mIcon.setBackgroundResource(R.drawable.icon_office_w);
                            }
                            break;
                        case PPT:
                            if (mCurrentPosition == position) {
                                viewHolder.mIcon.setBackgroundResource(R.drawable.icon_office_p_press);
                            } else {
                                viewHolder.mIcon.setBackgroundResource(R.drawable.icon_office_p);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case DE_ACTION_ACTIVITY_WEBSITE:
                if (mCurrentPosition == position) {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_link_press);
                } else {
                    viewHolder.mIcon.setBackgroundResource(R.drawable.icon_link);
                }
                break;
            default:
                break;
        }

        // A new listener is attached on every bind, capturing this binding's position and item. A
        // recycled view therefore always acts on its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with the last accepted tap at 1000 ms, a tap at 1300 ms is dropped (300
                // < 400). mCurrentTime stays at 1000, so a tap at 1450 ms is accepted.
                if (System.currentTimeMillis() - mCurrentTime < 400) {
                    return;
                }
                mCurrentTime = System.currentTimeMillis();
                if (view == null) {
                    return;
                }

                // Each cast assumes that items of that action type are instances of the matching
                // model class. With any other context, the tap only changes the highlight.
                if (mContext instanceof MXRARActivity) {
                    switch (activityNameItem.getActionType()) {
                        case DE_ACTION_ACTIVITY_IMAGE:
                            ((MXRARActivity) mContext).showImage((Image2D) activityNameItem);
                            break;
                        case DE_ACTION_ACTIVITY_VIDEO:
                            ((MXRARActivity) mContext).showVideo((Video2D) activityNameItem);
                            break;
                        case DE_ACTION_ACTIVITY_OFFICE:
                            ((MXRARActivity) mContext).showOffice((Office) activityNameItem);
                            break;
                        case DE_ACTION_ACTIVITY_AUDIO:
                            ((MXRARActivity) mContext).playAudio((Audio) activityNameItem);
                            break;
                        case DE_ACTION_ACTIVITY_WEBSITE:
                            ((MXRARActivity) mContext).showWebsite((Website) activityNameItem);
                            break;
                        default:
                            break;
                    }
                }

                // Redraws only when the selection moves. Tapping the selected item again still
                // dispatches its action, but it does not trigger a refresh.
                if (mCurrentPosition != position) {
                    mCurrentPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView mIcon;
        private TextView mActivityName;
    }
}
