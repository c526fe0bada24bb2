// JSON stringify helper for service scripts (filled with the JS engine).
