// Example service bundle served by the cloud stand-in (stubs/cloud): ServiceManager.callFunction runs its functions.
function addOrder(customer, amount) {
    var total = (DataManager.getGlobalContextData("total") || 0) + amount;
    DataManager.setGlobalContextData("total", total);
    return { name: DataManager.queryBO("customers", 0, customer, null, null).name, total: total };
}
