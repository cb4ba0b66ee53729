package in.cynezo.sharvani.Activities;

/**
 * Implemented by every activity that hosts the app's fragments; each fragment casts its activity
 * to this to lock or unlock the navigation drawer.
 */
public interface DrawerLocker {
    void setDrawerEnabled(Boolean enabled);
}
