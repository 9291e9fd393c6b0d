(ns semantic-search.pgvector-api-test
  (:require [clojure.data.json :as json]
            [clojure.java.jdbc :as jdbc]
            [clojure.test :refer [deftest is testing]]
            [semantic-search.test-util :refer [pgvector model documents fresh-index-metadata]]
            [metabase-enterprise.semantic-search.index-metadata :as index-metadata]
            [metabase-enterprise.semantic-search.pgvector-api :as api])
  (:import (clojure.lang ExceptionInfo)))

(defn- row-count [table-name]
  (:n (first (jdbc/query pgvector [(str "SELECT count(*) AS n FROM " table-name)]))))

(defn- active-index [im]
  (:index (index-metadata/get-active-index-state pgvector im)))

(deftest init-makes-or-reuses-the-active-index
  (let [im (fresh-index-metadata)
        index (api/init-semantic-search! pgvector im model)]
    (is (= index (active-index im)))
    (is (#'index-metadata/index-table-exists? pgvector index))
    (is (= index (api/init-semantic-search! pgvector im model)))
    (is (= 1 (row-count (:metadata-table-name im))))
    (testing "another model gets its own index"
      (let [other (api/init-semantic-search! pgvector im {:provider "ollama" :model-name "nomic-embed-text"
                                                          :vector-dimensions 768})]
        (is (not= (:table-name index) (:table-name other)))
        (is (= other (active-index im)))))
    (testing ":force-reset? empties the index"
      (api/init-semantic-search! pgvector im model)
      (api/index-documents! pgvector im documents)
      (is (= 3 (row-count (:table-name index))))
      (is (= index (api/init-semantic-search! pgvector im model :force-reset? true)))
      (is (= 0 (row-count (:table-name index)))))))

(deftest indexed-documents-are-found-nearest-first
  (let [im (fresh-index-metadata)]
    (is (thrown-with-msg? ExceptionInfo #"init-semantic-search!" (api/query pgvector im {:search-string "cats"})))
    (api/init-semantic-search! pgvector im model)
    (is (= 0 (api/index-documents! pgvector im [])))
    (is (= 3 (api/index-documents! pgvector im documents)))
    (is (= 3 (api/index-documents! pgvector im (eduction (map identity) documents))) "upserted, from a reducible")
    (let [{:keys [results raw-count]} (api/query pgvector im {:search-string "income per area"})]
      (is (= 3 raw-count (row-count (:table-name (active-index im)))))
      (is (= (first documents) (dissoc (first results) :score)))
      (is (apply >= (map :score results))))
    (is (= {:results [(nth documents 2)] :raw-count 3}
           (update (api/query pgvector im {:search-string "cats" :models #{"dashboard"}}) :results #(map (fn [r] (dissoc r :score)) %))))
    (is (= [2] (map :id (:results (api/query pgvector im {:search-string "cats" :limit 1})))))))

(deftest deleted-documents-leave-the-index
  (let [im (fresh-index-metadata)]
    (api/init-semantic-search! pgvector im model)
    (api/index-documents! pgvector im documents)
    (is (= 1 (api/delete-documents! pgvector im "card" [2 3])))
    (is (= [1 3] (sort (map :id (:results (api/query pgvector im {:search-string "cats"}))))))))

(deftest gate-stages-updates-and-tombstones
  (let [im (fresh-index-metadata)
        updated-at (java.time.Instant/parse "2026-01-02T03:04:05Z")
        first-doc (assoc (first documents) :updated_at updated-at)
        sha256 #(format "%064x" (BigInteger. 1 (.digest (java.security.MessageDigest/getInstance "SHA-256") (.getBytes ^String % "UTF-8"))))]
    (index-metadata/create-tables-if-not-exists! pgvector im)
    (is (= {"card" 2 "dashboard" 1} (api/gate-updates! pgvector im (cons first-doc (rest documents)))))
    (is (= {"card" 2} (api/gate-deletes! pgvector im "card" [2 4])))
    (let [rows (jdbc/query pgvector [(str "SELECT id, model, model_id, updated_at, document::text AS document, document_hash FROM "
                                          (:gate-table-name im) " ORDER BY id")])
          [card-1 card-2 card-4 dashboard-3] rows]
      (is (= ["card_1" "card_2" "card_4" "dashboard_3"] (map :id rows)))
      (is (= ["card" "1"] ((juxt :model :model_id) card-1)))
      (is (= updated-at (.toInstant ^java.sql.Timestamp (:updated_at card-1))))
      (is (= (update first-doc :updated_at str) (json/read-str (:document card-1) :key-fn keyword)))
      (is (= (sha256 (json/write-str first-doc)) (:document_hash card-1)))
      (is (some? (:document dashboard-3)))
      (is (every? #(nil? (:document %)) [card-2 card-4]))
      (is (every? #(nil? (:document_hash %)) [card-2 card-4])))))

(deftest an-embedding-model-the-server-lacks-raises
  (let [im (fresh-index-metadata)]
    (api/init-semantic-search! pgvector im (assoc model :model-name "no-such-model"))
    (is (thrown-with-msg? ExceptionInfo #"not found" (api/index-documents! pgvector im documents)))
    (api/init-semantic-search! pgvector im (assoc model :provider "elsewhere"))
    (is (thrown-with-msg? ExceptionInfo #"elsewhere" (api/query pgvector im {:search-string "cats"})))))
