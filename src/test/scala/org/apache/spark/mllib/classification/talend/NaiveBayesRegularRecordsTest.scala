/*
 * Checks that training collapses rows into one entry per label holding its row count and summed
 * one-hot segments, and that a dictionary label without rows fails.
 */
package org.apache.spark.mllib.classification.talend

import java.io.IOException

import org.junit.Assert.assertEquals
import org.junit.Test
import org.talend.datascience.Fixture
import org.talend.datascience.types.Categorical

class NaiveBayesRegularRecordsTest {

  @Test def trainCountsRowsAndSumsSegmentsPerLabel(): Unit = Fixture.withSpark { sc =>
    val byLabel = Fixture.train(sc).value.map(v => v._1 -> (v._2, v._3.toList)).toMap
    // The yes rows (red, 0.5) and (red, 2.0) fall in size bins 0 and 1, giving 1,1,0.
    assertEquals(Map(
      "yes" -> (2L, List(List(2.0, 0.0), List(1.0, 1.0, 0.0))),
      "no" -> (3L, List(List(1.0, 2.0), List(0.0, 0.0, 3.0)))), byLabel)
  }

  @Test(expected = classOf[IOException])
  def trainFailsOnDictionaryLabelWithoutRows(): Unit = Fixture.withSpark { sc =>
    val dictionary = Fixture.dictionary.init :+ ("label", new Categorical, Array("yes", "no", "maybe"))
    NaiveBayesRegularRecords.train(sc.parallelize(Fixture.rows), Fixture.schema, dictionary)
  }
}
