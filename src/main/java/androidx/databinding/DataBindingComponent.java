package androidx.databinding;

/**
 * Normally written by the data-binding compiler with one getter per class that declares instance
 * binding adapters. This app's layouts use none, so it is empty.
 */
public interface DataBindingComponent {
}
