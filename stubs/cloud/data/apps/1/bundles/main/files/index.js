// Example main-menu bundle served by the cloud stand-in (stubs/cloud), which stands in for the app's cloud.
var main = { title: "Main", start: function () { return "main started"; } };
