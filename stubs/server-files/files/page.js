var pool = "page";
console.log(pool);
