/*
 * Tests prediction both end to end on the shared fixture and on hand-built per-label counts, where
 * the smoothed log priors and log conditional probabilities are checked to exact values.
 */
package org.apache.spark.mllib.classification.talend

import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.sql.types.StructType
import org.junit.Assert.{assertArrayEquals, assertEquals}
import org.junit.Test
import org.talend.datascience.Fixture
import org.talend.datascience.preprocess.Encoding

class NaiveBayesPredictionTest {

  /**
   * The schema minus its leading label skips the label dictionary entry, so each vector holds two
   * color entries then three size bins: (red, 0.5) gives 1,0,1,0,0.
   */
  private def encode(color: String, size: Double) = Vectors.dense(
    Encoding.oneHot(StructType(Fixture.schema.drop(1)), Fixture.dictionary, Seq(color, size)).flatten)

  @Test def trainedModelPredictsLabels(): Unit = Fixture.withSpark { sc =>
    val model = Fixture.train(sc)
    model.computePiTheta()
    val records = Seq(encode("red", 0.5), encode("blue", 7.0))
    assertEquals(Seq("yes", "no"), records.map(model.predictAsString))
    assertEquals(Seq("yes", "no"), model.predictAsString(sc.parallelize(records)).collect().toSeq)
  }

  @Test def trainSmoothsWithinSegmentsAndPredictGivesLabelPosition(): Unit = {
    val prediction = NaiveBayesPrediction.createNaiveBayesPrediction()
    prediction.train(Array(
      ("a", 3L, Array(List(2.0, 0.0, 1.0), List(1.0, 2.0))),
      ("b", 1L, Array(List(0.0, 1.0, 0.0), List(1.0, 0.0)))))
    def log(x: Double) = math.log(x)
    // Each prior is (rows + 1) / (all rows + labels), so a has (3 + 1) / (4 + 2); each theta entry
    // is (entry + 1) / (segment sum + segment length), so a's segment 2,0,1 gives 3/6, 1/6, 2/6.
    assertArrayEquals(Array(log(4) - log(6), log(2) - log(6)), prediction.nbModel.pi, 1e-9)
    assertArrayEquals(Array(log(3) - log(6), log(1) - log(6), log(2) - log(6), log(2) - log(5), log(3) - log(5)),
      prediction.nbModel.theta(0), 1e-9)
    assertArrayEquals(Array(log(1) - log(4), log(2) - log(4), log(1) - log(4), log(2) - log(3), log(1) - log(3)),
      prediction.nbModel.theta(1), 1e-9)
    // Positions follow the order of the train array, so a is 0 and b is 1.
    for ((record, label, position) <- Seq(
      (Vectors.dense(0, 1, 0, 1, 0), "b", 1.0), (Vectors.dense(1, 0, 0, 0, 1), "a", 0.0))) {
      assertEquals(label, prediction.predictAsString(record))
      assertEquals(position, prediction.predict(record), 0.0)
    }
  }
}
