/*
 * Lets FragmentDispatcher decide per fragment whether a listener receives events (accepts) and
 * whether it is dropped after that fragment detaches (rejects); the two answers are independent.
 */
package xyz.velrorix.android.fragment.callback;

public interface FragmentPredicate<T> {
    boolean accepts(T fragment);  //接受这项Fragment

     boolean rejects(T fragment);  //拒接这项Fragment

    /**
     * 不接受任何的Fragment
     */
    FragmentPredicate<Object> ACCEPT_NONE = new FragmentPredicate<Object>() {
        @Override
        public boolean accepts(Object fragment) {
            return false;
        }

        @Override
        public boolean rejects(Object fragment) {
            return false;
        }
    };
    /**
     * 接受任何的Fragment
     */
    FragmentPredicate<Object> ACCEPT_ALL = new FragmentPredicate<Object>() {
        @Override
        public boolean accepts(Object fragment) {
            return true;
        }

        @Override
        public boolean rejects(Object fragment) {
            return false;
        }
    };
}
