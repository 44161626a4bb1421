package com.tallevo.rho.ui.adapter;

import android.widget.TextView;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Consumer that keeps the adapter and ten text views, and passes them on together with each
 * emitted value.
 */
public final class _$$Lambda$OptionDetailsAdapter$HCZj0lmqBTDFzd07waCaUIdDlok implements Consumer {
    private final OptionDetailsAdapter f$0;
    private final TextView f$1;
    private final TextView f$10;
    private final TextView f$2;
    private final TextView f$3;
    private final TextView f$4;
    private final TextView f$5;
    private final TextView f$6;
    private final TextView f$7;
    private final TextView f$8;
    private final TextView f$9;

    public _$$Lambda$OptionDetailsAdapter$HCZj0lmqBTDFzd07waCaUIdDlok(OptionDetailsAdapter optionDetailsAdapter, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10) {
        this.f$0 = optionDetailsAdapter;
        this.f$1 = textView;
        this.f$2 = textView2;
        this.f$3 = textView3;
        this.f$4 = textView4;
        this.f$5 = textView5;
        this.f$6 = textView6;
        this.f$7 = textView7;
        this.f$8 = textView8;
        this.f$9 = textView9;
        this.f$10 = textView10;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The arguments go out in numeric order f$1..f$10, not in field declaration order, so the
        // matching parameters of the target method line up. The emitted value must be a List.
        this.f$0._lambda$getView$11$OptionDetailsAdapter(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, (List) obj);
    }
}
