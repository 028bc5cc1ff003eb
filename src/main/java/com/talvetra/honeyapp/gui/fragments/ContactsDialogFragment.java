/*
 * A full-height bottom dialog that lists contacts in a one-column recycler view, with an empty
 * view shown when no contacts are set. It builds its own Dialog and content instead of using the
 * inflated layout path. While it is visible it listens for follow events and updates the matching
 * row in place. The listener is registered in show(FragmentManager) and unregistered on both
 * dismiss and cancel, so callers should open it through that overload.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptyContactsView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.FavoriteEventSubscriber;
import com.talvetra.honeyapp.clip.FollowEvent;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.contacts2.ContactsAdapter;
import com.talvetra.honeyapp.gui.holder.contact.ContactItem;
import com.talvetra.honeyapp.gui.holder.contact.MatchedContactViewHolder;

import java.util.List;

public class ContactsDialogFragment extends BaseDialogLifeHoldFragment {

    /**
     * Fixed tag passed to the fragment manager when the dialog is shown.
     */
    private final String tag = "ContactsDialogFragment";

    ImageButton backButton;
    MoliveRecyclerView contactList;
    /**
     * Runs on the main thread for each follow event. The adapter maps the event to a position, and
     * a negative result means no matching contact. Only a row that currently has a view holder,
     * and whose holder is a MatchedContactViewHolder, is updated directly; rows off screen are not
     * touched here.
     */
    FavoriteEventSubscriber eventListener = new FavoriteEventSubscriber(){
        @Override
        public void onEventMainThread(FollowEvent event) {
            if(adapter!=null) {
                int i = adapter.findMatchedPosition(event);
                if(i >= 0) {

                    if (contactList.findViewHolderForAdapterPosition(i) != null
                            && contactList.findViewHolderForAdapterPosition(i) instanceof MatchedContactViewHolder) {

                        ((MatchedContactViewHolder) contactList.findViewHolderForAdapterPosition(i)).onFollowChanged(event);
                    }

                }
            }
        }
    };
    /**
     * The adapter exists from construction, so setContacts can be called before the dialog is
     * shown.
     */
    private ContactsAdapter adapter = new ContactsAdapter(this);

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ContactsDialogFragment newInstance() {
        Bundle args = new Bundle();
        ContactsDialogFragment fragment = new ContactsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The whole dialog, content included, is built here, so the views and listeners exist
        // before onCreateView runs.
        Dialog dialog = createDialog();
        return dialog;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the layout's own background show as the dialog
        // shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Dim is set to zero in onStart, after the window exists, so nothing behind the dialog is
        // darkened.
        window.getAttributes().dimAmount = 0;
        window.setAttributes(window.getAttributes());
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyDialogFragmentStyle);
        // The slow full-screen animation is set on the window attributes before the content is
        // attached.
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity together with matching width and height makes the dialog fill the screen
        // and animate from the bottom.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        return dialog;
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.honey_fragment_contact, null);
        initView(contentView);
        setupListeners();
        return contentView;
    }

    private void initView(View view) {
        // Any open keyboard is hidden before the list is shown.
        DeviceInfoUtil.hideKeyboard(getContext(),getActivity());
        backButton = (ImageButton) view.findViewById(R.id.back_btn);
        contactList = (MoliveRecyclerView) view.findViewById(R.id.contact_list);
        contactList.setEmptyView(new EmptyContactsView(getContext()));
        contactList.setAutoShowEmptyView(true);
        contactList.setAdapter(adapter);
        // A grid manager with a span count of one lays the rows out as a single column.
        contactList.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 1));
        // The spacer is added as a footer, so the list ends with blank space as tall as the
        // navigation bar.
        contactList.addFooterView(createTopSpacer());
    }

    /**
     * 顶出来一点
     */
    private View createTopSpacer() {
        // The spacer's height is the navigation bar height for the current activity.
        int navHeight = DeviceInfoUtil.getNavigationBarHeight(getActivity());
        View view = new View(getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, navHeight);
        view.setLayoutParams(lp);
        return view;
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog under the fixed tag and starts listening for follow events.
     */
    public void show(FragmentManager manager) {
        super.show(manager, tag);
        eventListener.register();
    }
    public void setContacts(List<ContactItem> items){
        adapter.setData(items);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here and in onCancel stops event delivery whichever way the dialog closes.
        eventListener.unregister();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        eventListener.unregister();
    }
}
