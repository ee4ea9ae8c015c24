/*
 * Builds, once per instance, the lookup tables that other code uses to handle the staff record's
 * extension dimensions. Fixed static tables give each dimension code a field prefix: basicdata1 to
 * basicdata5 map to f to j, and flexdim1 to flexdim20 map to z1 to z20. Each flex dimension also
 * gets a detail entity name. The constructor loads all dimensions and keeps those whose prefix
 * plus "entryentity" is an entry of haos_staff. For each kept dimension it derives the display
 * name, basedata entity, field names and the callback ids of its delete and new actions. Prefixes
 * a to e are hard-coded and looked up first in StaffEntryHelperEnum, and the getters append them
 * to the extension prefixes.
 */
package kd.hr.haos.business.service.staff.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.repository.staff.StaffDimensionRepository;
import kd.hr.haos.business.service.staff.helper.StaffEntryHelperEnum;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRStringUtils;

public class StaffExtEntryHelper implements OrgStaffConstants {

    /**
     * Holds the dimensions kept by initExtDimensionList, in that method's set iteration order;
     * every per-prefix map below is derived from this list.
     */
    private List<DynamicObject> extDimensionList = new ArrayList<>(8);

    // key - 维度编码, value - 字段前缀
    private static Map<String, String> dimensionprefixMap;

    //模型实体名称
    private static Map<String, String> dimensionEntityNameMap = new HashMap<>();

    // key - 字段前缀, value - keyFieldEntityName
    private Map<String, String> perfixToEntityNameMap = new HashMap<>(8);

    // key - 字段前缀, value - 字段名
    private Map<String, String> perfixToNameMap = new HashMap<>(8);

    // key - 删除控件CallBackId, value - 分录名
    private Map<String, String> callBackIdToEntryMap = new HashMap<>(8);

    // key - 删除控件CallBackId, value - 字段名称属性
    private Map<String, String> callBackIdToPropNameMap = new HashMap<>(8);

    // key - 删除控件CallBackId, value - 字段id
    private Map<String, String> callBackIdToPropIdMap = new HashMap<>(8);

    // key - 新增控件CallBackId, value - 分录名
    private Map<String, String> callBackActionToEntryMap = new HashMap<>(8);

    // key - 新增控件CallBackId, value - 字段
    private Map<String, String> callBackActionToDimMap = new HashMap<>(8);

    // key - 删除操作, value -CallBackId
    private Map<String, String> afterOpToCallBackIdMap = new HashMap<>(8);


    /**
     * Holds the ids of the kept dimensions; only prefixed dimensions are kept, so this list lines
     * up with extDimensionList.
     */
    private List<Long> extDimensionIdList = new ArrayList<>(8);

    /**
     * Maps each field name ending in _id to itself: fixed entries for dutyworkrole, job and
     * laborreltype, plus one per extension dimension.
     */
    private Map<String, String> dimensionNameMap = new HashMap<>();

    /**
     * Uses the same keys as dimensionNameMap, but extension keys map to the bare dimension code,
     * e.g. flexdim3_id to flexdim3.
     */
    private Map<String, String> flexdimensionNameMap = new HashMap<>();

    private Map<String, DynamicObject> perfixToDimMap = new HashMap<>(8);
    static {
        dimensionprefixMap = new HashMap<>();
        dimensionprefixMap.put("basicdata1", "f");
        dimensionprefixMap.put("basicdata2", "g");
        dimensionprefixMap.put("basicdata3", "h");
        dimensionprefixMap.put("basicdata4", "i");
        dimensionprefixMap.put("basicdata5", "j");
        // Twenty flex dimensions are covered; flexdim21 or higher has neither a prefix nor an
        // entity name.
        for (int i = 1; i <= 20; i++) {
            dimensionprefixMap.put("flexdim" + i, "z" + i);
            dimensionEntityNameMap.put("flexdim" + i, "haos_muldimendetail_z" + i);
        }
    }

    public StaffExtEntryHelper() {
        initExtDimensionList();

        dimensionNameMap.put("dutyworkrole_id", "dutyworkrole_id");
        dimensionNameMap.put("job_id", "job_id");
        dimensionNameMap.put("laborreltype_id", "laborreltype_id");

        flexdimensionNameMap.put("dutyworkrole_id", "dutyworkrole_id");
        flexdimensionNameMap.put("job_id", "job_id");
        flexdimensionNameMap.put("laborreltype_id", "laborreltype_id");

        // Worked example for flexdim3 with prefix z3: entry z3entryentity, name field
        // z3flexdim3.name, delete callback deleteflexdim3ConfirmActionId, new callback
        // newflexdim3CloseActionId, and operation donothing_deleteflexdim3 pointing at that delete
        // callback.
        for(DynamicObject dynamicObject : extDimensionList) {
            String dimesion = dynamicObject.getString("staffdimension");
            String prefix = dimensionprefixMap.get(dimesion);
            if(HRStringUtils.isNotEmpty(prefix)) {
                perfixToNameMap.put(prefix, dynamicObject.getString("name"));
                extDimensionIdList.add(dynamicObject.getLong("id"));
                perfixToDimMap.put(prefix, dynamicObject);
                dimensionNameMap.put(dimesion + "_id", dimesion + "_id");
                flexdimensionNameMap.put(dimesion + "_id", dimesion);
                // Combined dimensions get no basedata entity recorded, so
                // getKeyFieldEntityNameByPrefix returns null for their prefix unless the enum
                // covers it.
                if(!dynamicObject.getBoolean("iscombdim")) {
                    DynamicObject basedata = dynamicObject.getDynamicObject("basedata");
                    perfixToEntityNameMap.put(prefix, basedata.getString("number"));
                }
                String callBackId = String.format("delete%sConfirmActionId", dimesion);
                callBackIdToEntryMap.put(callBackId, prefix + "entryentity");
                callBackIdToPropNameMap.put(callBackId, prefix + dimesion + ".name");
                callBackIdToPropIdMap.put(callBackId, prefix + dimesion + ".id");
                String callBackAction = String.format("new%sCloseActionId", dimesion);
                callBackActionToEntryMap.put(callBackAction, prefix + "entryentity");
                callBackActionToDimMap.put(callBackAction, prefix + dimesion);
                String afterOp = String.format("donothing_delete%s", dimesion);
                afterOpToCallBackIdMap.put(afterOp, callBackId);
            }
        }
    }

    public static String getPrefix(String fullname) {
        // Scans from the second character for the first non-digit, so the first character is
        // always part of the prefix. Example: "z12name" gives "z12" and "fentryentity" gives "f";
        // a one-character string, or one whose remaining characters are all digits, gives "".
        for(int i = 1; i < fullname.length(); i++) {
            String name = fullname.substring(i);
            char f = name.charAt(0);
            boolean isDigit = Character.isDigit(f);
            if(!isDigit) {
                return fullname.substring(0,i);
            }
        }
        return "";
    }

    public static String getEntityNameByDimension(String staffdimension) {
        return dimensionEntityNameMap.get(staffdimension);
    }

    public List<Long> getExtDimIds() {
        return extDimensionIdList;
    }

    public List<DynamicObject> getExtDim() {
        return extDimensionList;
    }

    /**
     * Returns "" rather than null for an unknown code.
     */
    public String getExtDimPrefix(String dim) {
        return dimensionprefixMap.getOrDefault(dim, "");
    }

    public List<String> getExtDimPrefix() {
        // The prefixes come from a set, so each appears once and the order is unspecified; a new
        // list is returned on each call, which lets the getAllPrefix variants append to it.
        Set<String> staffdimensionSet = extDimensionList.stream().map(temp -> temp
            .getString("staffdimension")).collect(Collectors.toSet());
        List<String> list = new ArrayList<>();
        for(String validDimension : staffdimensionSet) {
            String prefix = dimensionprefixMap.get(validDimension);
            if(HRStringUtils.isNotEmpty(prefix)) {
                list.add(prefix);
            }
        }
        return list;
    }

    /**
     * Counterpart of getPrefix: "z12name" gives "name", and any input for which getPrefix returns
     * "" also gives "" here.
     */
    public static String removePrefix(String fullname) {
        for(int i = 1; i < fullname.length(); i++) {
            String name = fullname.substring(i);
            char f = name.charAt(0);
            boolean isDigit = Character.isDigit(f);
            if(!isDigit) {
                return name;
            }
        }
        return "";
    }

    /**
     * The enum takes precedence; only prefixes it does not know fall back to the dimension names
     * collected in the constructor, and the result is null if neither knows the prefix.
     */
    public String getKeyFieldLocaleByPrefix(String prefix) {
        StaffEntryHelperEnum[] entryEnums = StaffEntryHelperEnum.values();
        for(StaffEntryHelperEnum entryEnum : entryEnums) {
            if(HRStringUtils.equals(entryEnum.getPrefix(),prefix)) {
                return entryEnum.getkeyFieldLocale();
            }
        }
        return perfixToNameMap.get(prefix);
    }

    public Map<String, String> getExtCallBackIdToEntryMap() {
        return callBackIdToEntryMap;
    }

    public Map<String, String> getExtCallBackIdToPropNameMap() {
        return callBackIdToPropNameMap;
    }

    public Map<String, String> getExtCallBackIdToPropIdMap() {
        return callBackIdToPropIdMap;
    }

    public Map<String, String> getExtCallBackActionToEntryMap() {
        return callBackActionToEntryMap;
    }

    public Map<String, String> getExtCallBackActionToDimMap() {
        return callBackActionToDimMap;
    }

    public Map<String, String> getExtAfterOpToCallBackIdMap() {
        return afterOpToCallBackIdMap;
    }

    public List<String> getAllPrefix() {
        List<String> extPrefixList = getExtDimPrefix();
        // Extension prefixes come first, followed by the fixed a to e.
        extPrefixList.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        return extPrefixList;
    }

    public List<String> getAllPrefixWithoutA() {
        List<String> extPrefixList = getExtDimPrefix();
        extPrefixList.addAll(Arrays.asList("b", "c", "d", "e"));
        return extPrefixList;
    }

    public List<String> getAllMulPrefix() {
        List<String> extPrefixList = getExtDimPrefix();
        extPrefixList.addAll(Arrays.asList("c", "d", "e"));
        return extPrefixList;
    }

    public List<String> getExtControlstrategy() {
        List<String> list = new ArrayList<>(8);
        for(String prefix : getExtDimPrefix()) {
            list.add(prefix + "controlstrategy");
        }
        return list;
    }

    /**
     * Searches the kept dimensions linearly; returns "" when the id is not among them.
     */
    public String getExtDimPrefix(long dimId) {
        for(DynamicObject dimDyn : extDimensionList) {
            if(dimId == dimDyn.getLong("id")) {
                String dim =  dimDyn.getString("staffdimension");
                return dimensionprefixMap.getOrDefault(dim, "");
            }
        }
        return "";
    }

    /**
     * @return 扩展维度编码及job、laborreltype
     */
    public List<String> getAllMulstaffdimensionWithoutPos() {
        // job and laborreltype are always added, duplicates collapse in the set, and the order is
        // unspecified.
        Set<String> staffdimensionSet = extDimensionList.stream().map(temp -> temp
                .getString("staffdimension")).collect(Collectors.toSet());
        staffdimensionSet.add("job");
        staffdimensionSet.add("laborreltype");
        return new ArrayList<>(staffdimensionSet);
    }

    /**
     * Same precedence as getKeyFieldLocaleByPrefix: the enum first, then the basedata numbers
     * recorded for non-combined extension dimensions.
     */
    public String getKeyFieldEntityNameByPrefix(String prefix) {
        StaffEntryHelperEnum[] entryEnums = StaffEntryHelperEnum.values();
        for(StaffEntryHelperEnum entryEnum : entryEnums) {
            if(entryEnum.getPrefix().equals(prefix)) {
                return entryEnum.getKeyFieldEntityName();
            }
        }
        return perfixToEntityNameMap.get(prefix);
    }


    public List<String> getMultiKeyFieldList() {
        List<String> multiKeyFieldList = Lists.newArrayListWithExpectedSize(16);
        StaffEntryTempHelperEnum[] entryEnums = StaffEntryTempHelperEnum.values();
        // Keeps enum entries whose prefix is c, d, e or an extension prefix, so entries for a and
        // b are left out.
        List<String> mulPrefix = getAllMulPrefix();
        for(StaffEntryTempHelperEnum entryEnum : entryEnums) {
           if(mulPrefix.contains(entryEnum.getPrefix())) {
               multiKeyFieldList.add(entryEnum.getKeyField());
           }
        }
        return multiKeyFieldList;
    }

    public DynamicObject getDimByPrefix(String prefix) {
        return perfixToDimMap.get(prefix);
    }

    public static boolean isFlexDim(String prefix) {
        // True for any prefix starting with z, which in dimensionprefixMap only flex dimensions
        // use.
        return prefix.startsWith("z");
    }
    public static boolean isFlexDim(DynamicObject dim) {
        return dim.getString("staffdimension").startsWith("flexdim");
    }
    /**
     * 初始化haos_staff上存在分录的扩展维度
     */
    private void initExtDimensionList() {
        // Collectors.toMap throws IllegalStateException if two dimensions share a staffdimension
        // code, so the codes must be unique.
        DynamicObject[] dynamicObjects = StaffDimensionRepository.getInstance().listAllDimension();
        Map<String, DynamicObject> staffdimensionMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dyn -> dyn.getString("staffdimension"), dyn -> dyn));
        Set<String> staffdimension = Arrays.stream(dynamicObjects).map(
                temp -> temp.getString("staffdimension")).collect(Collectors.toSet());
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("haos_staff");
        for(String dimension : staffdimension) {
            String prefix = dimensionprefixMap.get(dimension);
            if(HRStringUtils.isEmpty(prefix)) {
                continue;
            }
            String extEntryName = prefix + "entryentity";
            // A dimension is kept only if haos_staff metadata has an entry named by its prefix
            // plus entryentity, e.g. fentryentity for basicdata1.
            if(entityType.getAllEntities().containsKey(extEntryName)) {
                this.extDimensionList.add(staffdimensionMap.get(dimension));
            }
        }
    }

    public Map<String, String> getDimensionNameMap() {
        return dimensionNameMap;
    }

    public Map<String, String> getFlexdimensionNameMap() {
        return flexdimensionNameMap;
    }

    public static String getDimensionPageIdByMark(String mark) {
        // basicdata codes map to fixed page ids; flexdim codes resolve through
        // dimensionEntityNameMap, e.g. flexdim3 to haos_muldimendetail_z3, and flexdim21 upward
        // yields null; any other code throws KDBizException.
        switch (mark) {
            case "basicdata1":
                return "haos_muldimendetail4";
            case "basicdata2":
                return "haos_muldimendetail5";
            case "basicdata3":
                return "haos_muldimendetail6";
            case "basicdata4":
                return "haos_muldimendetail7";
            case "basicdata5":
                return "haos_muldimendetail8";
            default:
                if(HRStringUtils.isNotEmpty(mark) && mark.startsWith("flexdim")) {
                    return getEntityNameByDimension(mark);
                }
                throw new KDBizException("DynamicDimension match error");
        }
    }
}
