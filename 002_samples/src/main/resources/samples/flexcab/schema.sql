CREATE TABLE IF NOT EXISTS cab (
    name VARCHAR(100) PRIMARY KEY,
    current_fare_id INTEGER UNIQUE,
    x DOUBLE,
    y DOUBLE
);
CREATE TABLE IF NOT EXISTS customer (
    phone VARCHAR(40) PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS fare (
    fare_id INTEGER PRIMARY KEY,
    customer_phone VARCHAR(40),
    cab_name VARCHAR(100),
    call_time TIMESTAMP,
    pickup_x DOUBLE,
    pickup_y DOUBLE,
    pickup_time TIMESTAMP,
    dropoff_x DOUBLE,
    dropoff_y DOUBLE,
    dropoff_time TIMESTAMP
);
