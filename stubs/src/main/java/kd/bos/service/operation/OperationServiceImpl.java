/*
 * Stand-in for the host platform's operation service. Only the save operation is known: it checks
 * that each row has a number that no other row of its entity holds, and then saves every row; a
 * row that fails the check fails the whole call, and nothing is saved.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if (!"save".equals(operationKey)) {
            return new OperationResult(false, "Unknown operation: " + operationKey);
        }
        for (DynamicObject dataEntity : dataEntities) {
            String entityNumber = dataEntity.getDataEntityType().getName();
            String number = dataEntity.getString("number");
            if (number == null || number.trim().isEmpty()) {
                return new OperationResult(false, "The number of " + entityNumber + " is empty.");
            }
            boolean taken = EntityStore.query(entityNumber, new QFilter[] {new QFilter("number", "=", number)}).stream()
                .anyMatch(row -> row.getLong("id") != dataEntity.getLong("id"));
            if (taken) {
                return new OperationResult(false, "The number " + number + " of " + entityNumber + " already exists.");
            }
        }
        for (DynamicObject dataEntity : dataEntities) {
            EntityStore.save(dataEntity.getDataEntityType().getName(), dataEntity);
        }
        return new OperationResult(true, null);
    }
}
