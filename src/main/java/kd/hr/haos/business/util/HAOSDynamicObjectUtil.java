/*
 * Helpers for working with platform dynamic objects: building a comma-separated list of stored
 * property names for an entity, reading an id from a loosely typed value, stamping fixed
 * initialization fields, and creating an id-only object. The methods share no state; only
 * getDynamicPropString uses the two private filters, applying both to each top-level property of
 * the entity's metadata.
 */
package kd.hr.haos.business.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HAOSDynamicObjectUtil {

    private static final Log LOGGER = LogFactory.getLog(HAOSDynamicObjectUtil.class);

    /**
     * Collects, in metadata order, the names of top-level properties that pass both checkFields
     * and isDbField and joins them with commas, e.g. passing properties number and name give
     * "number,name". A metadata failure is logged and rethrown as a business exception. An empty
     * result, including when the entity type is not found, falls back to "id".
     */
    public static String getDynamicPropString(String entitName, Set<String> ignoreFields) {
        String fields = "";
        if(!HRStringUtils.isEmpty(fields)){
            return fields;
        }
        try {
            MainEntityType dataType = MetadataServiceHelper.getDataEntityType(entitName);
            if(null != dataType){
                DataEntityPropertyCollection properties = dataType.getProperties();
                List<String> filterList = new ArrayList<>(properties.size());
                for(IDataEntityProperty ep: dataType.getProperties()){
                    if(checkFields(ep.getName(),ignoreFields)&&isDbField(ep)){
                        filterList.add(ep.getName());
                    }
                }
                fields = String.join(",",filterList);
            }
        }catch (Exception ex){
            LOGGER.error("getDynamicPropString entitName:{} error:{}", entitName, ex);
            throw new KDBizException(ResManager.loadKDString("获取属性失败。", "HAOSDynamicObjectUtil_0", "hrmp-haos-business", new Object[0]));
        }
        if(StringUtils.isEmpty(fields)){
            fields = "id";
        }
        return fields;
    }

    /**
     * With a null or empty ignore set every name passes; otherwise a name is dropped if it is in
     * the set, ends with "_id", or equals "multilanguagetext".
     */
    private static boolean checkFields(String fieldName, Set<String> ignoreFields){
        return CollectionUtils.isEmpty(ignoreFields)||(!ignoreFields.contains(fieldName)
                                                     &&!(fieldName).endsWith("_id")&&!(fieldName.equals("multilanguagetext")));
    }

    /**
     * A property counts as stored when it has a non-empty alias; for an entry property the alias
     * of its row item type is checked instead.
     */
    private static boolean isDbField(IDataEntityProperty ep){
        if(ep instanceof EntryProp){
            return !HRStringUtils.isEmpty(((EntryProp) ep).getDynamicCollectionItemPropertyType().getAlias());
        }
        return !HRStringUtils.isEmpty(ep.getAlias());
    }

    /**
     * Accepts a dynamic object (its id), a numeric string (parsed, so a malformed string throws
     * NumberFormatException) or a Long; any other type, including null, gives 0.
     */
    public static long smartGetId(Object model){
        if(model instanceof DynamicObject){
            return ((DynamicObject) model).getLong("id");
        }if(model instanceof String){
            return Long.parseLong((String) model);
        }else if(model instanceof Long){
            return (long)model;
        } else {
            return 0L;
        }
    }
    public static void setInitFields(DynamicObject model){
        model.set("initdatasource","0");
        model.set("initbatch",0L);
        model.set("initstatus","2");
    }

    /**
     * Returns null for a null or zero id, so callers must check the result; otherwise a new object
     * of the entity with only id set.
     */
    public static DynamicObject newDy(String entityNumber, Long id){
        if(id == null || id.longValue() == 0L){
            return null;
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entityNumber);
        dynamicObject.set("id", id);
        return dynamicObject;
    }
}
