DROP TABLE IF EXISTS cliente
CREATE TABLE cliente (id INT, nome VARCHAR(40), cidade VARCHAR(40))
INSERT INTO cliente VALUES (1, 'Maria Souza', 'Recife')
INSERT INTO cliente VALUES (2, 'Joao Lima', 'Natal')
INSERT INTO cliente VALUES (3, 'Ana Costa', 'Fortaleza')
