/*
 * Filters on the default structure: admin-org structure rows of structure project 1010, and
 * org-team structure rows of classification 1010. Each get() builds a fresh QFilter, because
 * QFilter.and changes the filter it is called on.
 */
package kd.hr.haos.common.constants.structproject;

import java.util.function.Supplier;

import kd.bos.orm.query.QFilter;

public class StructProjectConstants {

    /** 行政组织结构方案 */
    public static final Supplier<QFilter> ORG_STRUCT_FILTER = () -> new QFilter("structproject", "=", 1010L);

    /** 行政组织团队分类 */
    public static final Supplier<QFilter> ORG_STRUCTURE_FILTER = () -> new QFilter("otclassify", "=", 1010L);
}
