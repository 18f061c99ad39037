/*
 * Checks the PMML built from a trained model: header description, data dictionary, per-field pair
 * counts matching the model's summed segments, discretize bins, target field and label counts;
 * also an empty model, a continuous column without boundaries and an unsupported type.
 */
package org.talend.datascience.mllib.pmml.exports

import scala.collection.JavaConverters._

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecordsModel
import org.dmg.pmml.{Discretize, FieldUsageType, NaiveBayesModel}
import org.junit.Assert.{assertEquals, assertNull}
import org.junit.Test
import org.talend.datascience.Fixture
import org.talend.datascience.types.{Categorical, Continuous, DataMiningType}

class NaiveBayesPMMLModelExportTest {

  @Test def exportHoldsFieldsPerLabelCountsBinsAndTarget(): Unit = Fixture.withSpark { sc =>
    val model = Fixture.train(sc)
    val pmml = PMMLModelExportFactory.createPMMLModelExport(model, "nb").pmml
    assertEquals("nb", pmml.getHeader.getDescription)
    val dataDictionary = pmml.getDataDictionary
    // Data fields follow dictionary order, label included.
    assertEquals(Seq("color", "size", "label"), dataDictionary.getDataFields.asScala.map(_.getName.getValue))
    assertEquals(3, dataDictionary.getNumberOfFields.intValue)

    val naiveBayes = pmml.getModels.get(0).asInstanceOf[NaiveBayesModel]
    val inputs = naiveBayes.getBayesInputs.getBayesInputs.asScala
    // Flattens every input's pair counts into (field, value, label) -> count.
    val counts = for (input <- inputs; pair <- input.getPairCounts.asScala;
                      count <- pair.getTargetValueCounts.getTargetValueCounts.asScala)
      yield (input.getFieldName.getValue, pair.getValue, count.getValue) -> count.getCount
    // Continuous bins are named by their index as text, so size pairs use 0, 1 and 2.
    val featureValues = Seq("color" -> Seq("red", "blue"), "size" -> Seq("0", "1", "2"))
    // Rebuilds the same map from the model's per-label segments; for example (color, blue, no) is
    // 2.0 from the two blue no rows.
    val expected = for ((label, _, segments) <- model.value; ((field, values), segment) <- featureValues.zip(segments);
                        (value, count) <- values.zip(segment)) yield (field, value, label) -> count
    assertEquals(expected.toMap, counts.toMap)

    // inputs(1) is size, whose derived field discretizes by the boundaries.
    val bins = inputs(1).getDerivedField.getExpression.asInstanceOf[Discretize].getDiscretizeBins.asScala
    val firstBin = bins.head.getInterval
    assertEquals(Seq("0", "1", "2"), bins.map(_.getBinValue))
    // The first bin is open to the left and ends at the first boundary, 1.
    assertNull(firstBin.getLeftMargin)
    assertEquals(1.0, firstBin.getRightMargin.doubleValue, 0.0)

    val target = naiveBayes.getMiningSchema.getMiningFields.asScala.last
    assertEquals(("label", FieldUsageType.TARGET), (target.getName.getValue, target.getUsageType))
    val labelCounts = naiveBayes.getBayesOutput.getTargetValueCounts.getTargetValueCounts.asScala
    // Output counts are the rows per label, two yes and three no.
    assertEquals(Map("yes" -> 2.0, "no" -> 3.0), labelCounts.map(count => count.getValue -> count.getCount).toMap)
  }

  /**
   * With no labels the export adds no model, only the header description.
   */
  @Test def exportOfEmptyModelHoldsOnlyDescription(): Unit = {
    val pmml = PMMLModelExportFactory.createPMMLModelExport(
      new NaiveBayesRegularRecordsModel(Fixture.dictionary, Array()), "empty").pmml
    assertEquals(("empty", 0), (pmml.getHeader.getDescription, pmml.getModels.size))
  }

  @Test def exportSkipsIgnoredContinuousColumn(): Unit = {
    val dictionary: Array[(String, DataMiningType, Array[String])] = Array(("x", new Continuous, Array()),
      ("c", new Categorical, Array("a", "b")), ("label", new Categorical, Array("yes")))
    val pmml = PMMLModelExportFactory.createPMMLModelExport(
      new NaiveBayesRegularRecordsModel(dictionary, Array(("yes", 1L, Array(List(), List(1.0, 0.0))))), "").pmml
    val inputs = pmml.getModels.get(0).asInstanceOf[NaiveBayesModel].getBayesInputs.getBayesInputs.asScala
    // An empty boundary list gives no pair counts, while c yields one pair per value carrying its
    // segment entry.
    assertEquals(Seq(0, 2), inputs.map(_.getPairCounts.size))
    assertEquals(Seq(1.0, 0.0), inputs(1).getPairCounts.asScala.map(_.getTargetValueCounts.getTargetValueCounts.get(0).getCount))
  }

  @Test(expected = classOf[IllegalArgumentException])
  def exportRefusesOtherFeatureTypes(): Unit = {
    val dictionary: Array[(String, DataMiningType, Array[String])] =
      Array(("x", new DataMiningType {}, Array("a")), ("label", new Categorical, Array("yes")))
    PMMLModelExportFactory.createPMMLModelExport(
      new NaiveBayesRegularRecordsModel(dictionary, Array(("yes", 1L, Array(List(1.0))))), "")
  }
}
