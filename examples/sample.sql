CREATE TABLE sales.dbo.orders (id int, customer_id int, amount decimal(10,2));
CREATE TABLE sales.dbo.customers (id int, name varchar(50));
CREATE VIEW sales.dbo.order_totals AS SELECT o.customer_id, sum(o.amount) AS total FROM sales.dbo.orders o GROUP BY o.customer_id;
CREATE PROCEDURE sales.dbo.load_orders @day date AS BEGIN INSERT INTO sales.dbo.orders SELECT * FROM sales.dbo.orders; END;
