package in.plt.gujapps.digital;

/**
 * Package-scoped name of the C2D_MESSAGE permission, kept as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.plt.gujapps.digital.permission.C2D_MESSAGE";
    }
}
