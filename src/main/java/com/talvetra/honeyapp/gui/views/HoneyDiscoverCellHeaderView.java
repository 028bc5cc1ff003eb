/*
 * Header row of a discover cell: an avatar, a first title, and a second title whose text decides
 * its colour and whether the own icon shows. Callers fill it through the three setters and attach
 * click listeners with the two setm methods. They then forward the clicked view id and the cell's
 * item to onEntityClick. That method either posts a follow request, when the second title
 * currently reads "推荐关注", or opens the author's profile through UrlRouter.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.FollowUserRequest;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class HoneyDiscoverCellHeaderView extends FrameLayout {


    /**
     * Looked up once in initView; every setter assumes initView has run, which all four
     * constructors ensure.
     */
    MoliveImageView avatorView;
    EmoteTextView firstTitleView;
    EmoteTextView secondTitleView;
    MoliveImageView ownIconView;

    public HoneyDiscoverCellHeaderView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyDiscoverCellHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyDiscoverCellHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyDiscoverCellHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Inflates the layout with this view as parent, then caches the four children by id; attrs is
     * not read.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_layout_discover_cell_header, this);
        avatorView = (MoliveImageView) findViewById(R.id.cell_avator_img);
        ownIconView  = (MoliveImageView) findViewById(R.id.cell_second_own_icon);
        firstTitleView = (EmoteTextView) findViewById(R.id.cell_first_title);
        secondTitleView = (EmoteTextView) findViewById(R.id.cell_second_title);
    }


    /**
     * A null or empty URL is ignored, so the avatar keeps the image it already showed.
     */
    public void setAvatorUri(String avatorUrl) {
        if (!TextUtils.isEmpty(avatorUrl)) {
            avatorView.setImageURI(Uri.parse(avatorUrl));
        }
    }

    public void setFirstTitle(String title) {
        firstTitleView.setText(title);
    }

    /**
     * Only three exact labels are recognised, each with its own colour, and only "仅自己可见" also
     * shows the own icon. Any other value, including null, clears the text and hides both views.
     * For example, "已关注" gives grey text (168, 168, 168) with no icon.
     */
    public void setSecondTitle(String title) {
        if ("已关注".equalsIgnoreCase(title)) {
            secondTitleView.setText(title);
            secondTitleView.setTextColor(Color.argb(255, 168, 168, 168));
            ownIconView.setVisibility(GONE);
            secondTitleView.setVisibility(VISIBLE);
        } else if ("推荐关注".equalsIgnoreCase(title)) {
            secondTitleView.setText(title);
            ownIconView.setVisibility(GONE);
            secondTitleView.setVisibility(VISIBLE);
            secondTitleView.setTextColor(Color.argb(255,255,36,152));
        } else if ("仅自己可见".equalsIgnoreCase(title)) {
            secondTitleView.setText(title);
            ownIconView.setVisibility(VISIBLE);
            secondTitleView.setVisibility(VISIBLE);
            secondTitleView.setTextColor(Color.argb(255,0,0,0));
        } else {
            secondTitleView.setText("");
            ownIconView.setVisibility(GONE);
            secondTitleView.setVisibility(GONE);

        }
    }

    /**
     * Dispatches on the id the caller passes in; any id other than the second title's falls to the
     * profile branch.
     */
    public void onEntityClick(int viewid, HomeDiscoverIndex.DataEntity.ListsEntity currentItem) {
        switch (viewid) {
            case R.id.cell_second_title:
                // The follow branch depends on the label shown, not on item data, so
                // setSecondTitle must already have run for this item.
                if ("推荐关注".equalsIgnoreCase(secondTitleView.getText().toString())) {
                    if (currentItem == null || currentItem.getSource() == null || TextUtils.isEmpty(currentItem.getSource().getHid()))
                        return;
                    FollowUserRequest request = new FollowUserRequest(currentItem.getSource().getHid());
                    request.post(new ApiCallback<UserRelationFollow>() {
                        @Override
                        public void onSuccess(UserRelationFollow data) {
                            super.onSuccess(data);
                            // Switching the label to "已关注" means a later click no longer matches
                            // "推荐关注", so no second request is posted.
                            setSecondTitle("已关注");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            super.onError(errorCode, errorMessage);
                        }
                    });
                }
                break;
            case R.id.cell_first_title:
            case R.id.cell_avator_img:
            default:
                // any other view opens the author's profile
                if (currentItem == null || currentItem.getSource() == null || TextUtils.isEmpty(currentItem.getSource().getHid()) || TextUtils.isEmpty(currentItem.getSource().getName()))
                    return;
                // The profile URL is built from both hid and name, which is why the check above
                // needs both to be non-empty.
                UrlRouter.navigate(UrlRouter.otherProfileUrl(currentItem.getSource().getHid(), currentItem.getSource().getName()));
                break;
        }
    }

    /**
     * One listener serves both the avatar and the first title, and both of their ids reach the
     * profile branch of onEntityClick.
     */
    public void setmAvatorOnClickListener(OnClickListener mAvatorOnClickListener) {
        avatorView.setOnClickListener(mAvatorOnClickListener);
        firstTitleView.setOnClickListener(mAvatorOnClickListener);
    }

    public void setmSecondTitleOnClickListener(OnClickListener mSecondTitleOnClickListener) {
        secondTitleView.setOnClickListener(mSecondTitleOnClickListener);
    }
}
