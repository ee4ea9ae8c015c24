/*
 * Stand-in for the host platform: the options of an operation call; none are read.
 */
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
