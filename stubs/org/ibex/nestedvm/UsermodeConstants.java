// Stand-in for NestedVM's UsermodeConstants (org.ibex.nestedvm): only the constants this project uses.
package org.ibex.nestedvm;

public interface UsermodeConstants {
    int EBADF = 9;
    int EPIPE = 32;
    int O_WRONLY = 1;
}
