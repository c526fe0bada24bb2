// Business-object query helpers for service scripts (filled with the JS engine).
