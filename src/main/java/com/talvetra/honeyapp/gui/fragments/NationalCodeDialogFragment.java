/*
 * Shows a full-screen dialog, anchored to the bottom, that lists countries with their dialling
 * codes and returns the chosen code through OnCountrySelectedListener. onCreateDialog calls
 * dispatchPause to build the window. collectLifeControls inflates the layout, initViews loads the
 * codes into NationalCodeAdapter, and bindListeners wires the close text and the row clicks. Rows
 * read "<country name> +<code>". A click dismisses the dialog first and then reports "+" followed
 * by the text after the last plus sign.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NationalCodeDialogFragment extends BaseDialogLifeHoldFragment {

    TextView titleLeftText;
    MoliveRecyclerView recyclerView;

    NationalCodeAdapter adapter;
    OnCountrySelectedListener listener;

    /**
     * Despite its name, this is the factory for the fragment, and it attaches an empty arguments
     * bundle.
     */
    public static NationalCodeDialogFragment dispatchResume() {

        Bundle args = new Bundle();
        NationalCodeDialogFragment fragment = new NationalCodeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @android.support.annotation.NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dispatchPause();
    }

    private Dialog dispatchPause() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(collectLifeControls());
        // Touching outside does not close the dialog; only the title text or picking a row does.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with MATCH_PARENT in both directions lets the window cover the screen,
        // and the slow animation style slides it in.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        return dialog;
    }

    private View collectLifeControls() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.national_code_fragment_layout, null);
        // initViews must run first, because bindListeners uses the title view and the adapter that
        // initViews creates.
        initViews(view);
        bindListeners();
        return view;
    }

    private void initViews(View v) {
        titleLeftText = (TextView) v.findViewById(R.id.title_left_tv);
        recyclerView = (MoliveRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new NationalCodeAdapter();
        recyclerView.setAdapter(adapter);

        List<String> list = loadCountryCodes();
        adapter.setData(list);
    }

    /**
     * Each asset line must hold at least two space-separated tokens: a country code, then a
     * dialling number. The code serves as both the Locale language (lower-cased) and its country,
     * and the name comes out in the device's default locale. For example, "CN 86" gives
     * Locale("cn", "CN") and, in English, "China +86". If an IOException occurs, the rows read so
     * far are still returned.
     */
    private List<String> loadCountryCodes() {
        List<String> list = new ArrayList<>();

        try {
            String strFileName = "country_code.txt";
            InputStream fis = getContext().getAssets().open(strFileName);
            DataInputStream dataIO = new DataInputStream(fis);
            String content;
            while ((content = dataIO.readLine()) != null) {
                String result = "";
                String[] tmp = content.split(" ");
                Locale locale = new Locale(tmp[0].toLowerCase(), tmp[0]);
                result += locale.getDisplayCountry();
                result += " +" + tmp[1];
                list.add(result);
            }
            dataIO.close();
            fis.close();
        } catch (IOException e) {
        }
        return list;
    }

    private void bindListeners() {

        titleLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter.setOnCodeClickListener(new NationalCodeAdapter.OnCodeClickListener() {
            @Override
            public void onCodeSelected(String code) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another screen does so over a closed dialog.
                dismiss();
                if (listener != null) {
                    listener.onCountrySelected(code);
                }
            }
        });
    }

    /**
     * The listener is stored right after show is called; it is only read when a row is clicked.
     */
    public void showWithListener(FragmentManager manager, String tag, OnCountrySelectedListener listener) {
        this.show(manager, tag);
        this.listener = listener;
    }

    public void setListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String code);
    }

    /**
     * Binds one display string into the row's single text view.
     */
    public static class NationalCodeViewHolder extends BaseViewHolder<String> {

        TextView contentText;

        public NationalCodeViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) itemView.findViewById(R.id.national_code_content_tv);
        }

        @Override
        public void bind(String entity, int position) {
            contentText.setText(entity);
        }
    }

    public static class NationalCodeAdapter extends BaseRecyclerAdapter<String> {

        OnCodeClickListener clickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.national_code_item_layout, parent, false);
            return new NationalCodeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((NationalCodeViewHolder) holder).bind(getItemAt(position), position);
            ((NationalCodeViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Splits on a literal plus sign (escaped for the regex) and keeps the last
                    // piece. For example, "China +86" becomes ["China ", "86"], which is reported
                    // as "+86".
                    String[] codes = getItemAt(position).split("\\+");
                    String code = "+" + codes[codes.length - 1];
                    if (clickListener != null) {
                        clickListener.onCodeSelected(code);
                    }

                }
            });
        }

        public void setOnCodeClickListener(OnCodeClickListener listener) {
            this.clickListener = listener;
        }

        public interface OnCodeClickListener {
            void onCodeSelected(String code);
        }
    }
}
