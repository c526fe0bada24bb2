// Example bundle served by the cloud stand-in (stubs/cloud): shows one order; main's trigger openOrder and the
// orderflow's second step call its listener showOrder.
var order = { title: "Order" };
