package androidx.databinding;

/**
 * The app's binding component, which an Android build generates from its binding adapters. The app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
