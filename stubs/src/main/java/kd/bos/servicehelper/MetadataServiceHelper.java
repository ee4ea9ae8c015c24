/*
 * Stand-in for the host platform's metadata service. Each entity type is read once from the schema
 * file metadata/<number>.properties on the class path, which lists the entity's plain properties,
 * its boolean properties, its references as name:target, and its entries, all comma-separated.
 * Every entity has an id; each reference X also gives its id companion X_id. Every listed property
 * is stored, so it gets a non-empty alias. An entity without a schema file is unknown and throws.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, MetadataServiceHelper::readSchema);
    }

    private static MainEntityType readSchema(String entityNumber) {
        Properties schema = new Properties();
        try (InputStream in = MetadataServiceHelper.class.getClassLoader()
            .getResourceAsStream("metadata/" + entityNumber + ".properties")) {
            if (in == null) {
                throw new KDBizException("Entity " + entityNumber + " does not exist.");
            }
            schema.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDBizException("Entity " + entityNumber + " cannot be read: " + e.getMessage());
        }
        MainEntityType type = new MainEntityType(entityNumber, "t_" + entityNumber);
        addProperty(type, "id", null, false);
        for (String name : list(schema, "properties")) {
            addProperty(type, name, null, false);
        }
        for (String name : list(schema, "booleans")) {
            addProperty(type, name, null, true);
        }
        for (String reference : list(schema, "references")) {
            String[] nameAndTarget = reference.split(":");
            addProperty(type, nameAndTarget[0], nameAndTarget[1], false);
            addProperty(type, nameAndTarget[0] + "_id", null, false);
        }
        for (String entry : list(schema, "entries")) {
            DynamicObjectType rowType = new DynamicObjectType(entry, "t_" + entityNumber + "_" + entry);
            rowType.getProperties().add(new DynamicProperty("id", "fentryid", null, false));
            type.getProperties().add(new EntryProp(entry, rowType));
            type.getAllEntities().put(entry, rowType);
        }
        return type;
    }

    private static void addProperty(DynamicObjectType type, String name, String refEntity, boolean bool) {
        type.getProperties().add(new DynamicProperty(name, "f" + name, refEntity, bool));
    }

    private static String[] list(Properties schema, String key) {
        String value = schema.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }
}
