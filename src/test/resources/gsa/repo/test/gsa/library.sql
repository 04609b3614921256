CREATE TABLE lib_author (id VARCHAR(40) NOT NULL, name VARCHAR(254) NOT NULL, born INTEGER, PRIMARY KEY(id));
CREATE TABLE lib_book (id VARCHAR(40) NOT NULL, title VARCHAR(254) NOT NULL, pages INTEGER, price DOUBLE, in_print NUMERIC(1), published TIMESTAMP, author_id VARCHAR(40) REFERENCES lib_author(id), PRIMARY KEY(id));
CREATE TABLE lib_book_tags (book_id VARCHAR(40) NOT NULL REFERENCES lib_book(id), tag VARCHAR(254) NOT NULL, PRIMARY KEY(book_id, tag));
CREATE TABLE lib_book_chapters (book_id VARCHAR(40) NOT NULL REFERENCES lib_book(id), seq INTEGER NOT NULL, chapter VARCHAR(254), PRIMARY KEY(book_id, seq));
CREATE TABLE lib_book_notes (book_id VARCHAR(40) NOT NULL REFERENCES lib_book(id), note_key VARCHAR(254) NOT NULL, note VARCHAR(254), PRIMARY KEY(book_id, note_key));
