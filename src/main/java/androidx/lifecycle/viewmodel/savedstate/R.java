package androidx.lifecycle.viewmodel.savedstate;

/** @exclude */
@SuppressWarnings("unused")
public final class R {
  private R() {}

  /** @exclude */
  public static final class id {
    public static final int view_tree_saved_state_registry_owner = 0x7f08048d;
    public static final int view_tree_view_model_store_owner = 0x7f08048e;

    private id() {}
  }
}
